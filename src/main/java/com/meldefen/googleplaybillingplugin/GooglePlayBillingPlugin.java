/*
 * Bridges in-app billing between the game's native side and an IabHelper. init sets the helper up
 * and queries inventory for the SKU ids the native side supplies, executeCommand starts purchase
 * flows on request, and three listeners report results back through NativeMethods.executeCommand
 * as "__inapp_*" messages. Two shared flags coordinate this: bInAppsIsAllowed gates new purchases,
 * and bConsumeInProgress lets only one consumeAsync run at a time. Receipts are sent as the Base64
 * of the purchase JSON and the Base64 of its signature, joined by one space. onActivityResult
 * forwards results to the helper, which is what lets the purchase listener fire.
 */
package com.meldefen.googleplaybillingplugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.meldefen.gamelib.IGameActivity;
import com.meldefen.gamelib.IGameActivityPlugin;
import com.meldefen.gamelib.NativeMethods;
import com.meldefen.googleplaybillingplugin.util.Base64;
import com.meldefen.googleplaybillingplugin.util.IabHelper;
import com.meldefen.googleplaybillingplugin.util.IabResult;
import com.meldefen.googleplaybillingplugin.util.Inventory;
import com.meldefen.googleplaybillingplugin.util.Purchase;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayBillingPlugin extends IGameActivityPlugin {

	private static final String TAG = null;
	IGameActivity mActivity;
	IabHelper  mHelper;
	/**
	 * True from the moment consumeAsync is called until mConsumeFinishedListener clears it; the
	 * inventory and purchase listeners wait on it before starting another consume.
	 */
	boolean bConsumeInProgress = false;
	/**
	 * Read by INAPPISALLOWED and checked before any purchase flow; it is false from init until an
	 * inventory query finishes without starting a consume, and it stays false after a failed
	 * query.
	 */
	boolean bInAppsIsAllowed = false;
	/**
	 * Holds the SKU ids from the last successful setup as a JSON array.
	 */
	JSONArray skuArray = null;
	
	@Override
	public void init(IGameActivity activity) {
		mActivity = activity;
		String base64EncodedPublicKey = IGameActivity.expansionKey;
		Log.d(TAG, "Creating IAB helper.");
		mHelper = new IabHelper(activity, base64EncodedPublicKey);
		Log.d(TAG, "Starting setup.");
		// Purchases stay blocked until mGotInventoryListener or mConsumeFinishedListener reopens
		// them.
		bInAppsIsAllowed = false;
		try
		{
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					NativeMethods.executeCommand("__inapp_failed:all",null);
					complain("Problem setting up in-app billing: " + result);
					return;
				}
				try
				{
					ArrayList<String> skuList = new ArrayList<String> ();
					// The native side answers with space-separated SKU ids; split keeps empty
					// strings between repeated spaces, which the loop drops, so "a  b " gives "a",
					// "", "b" and then the list [a, b].
					String[] strs = NativeMethods.executeCommand("SHOP:GETPRICE_IDS", null).split(" ");
					for (int n=0; n<strs.length; n++)
						if (strs[n].length() > 0)
							skuList.add(strs[n]);
					skuArray = new JSONArray(skuList);
					// The inventory result, including owned purchases, arrives in
					// mGotInventoryListener.
					mHelper.queryInventoryAsync(true, skuList, mGotInventoryListener);
				}
				catch (java.lang.IllegalStateException ex)
				{}
				catch (java.lang.NullPointerException ex)
				{}
			}
		});
		}
		catch (java.lang.NullPointerException ex)
		{
		}
	}
	
	void complain(String message) {
		Log.e(TAG, "**** Error: " + message);
	}

	/**
	 * Accepts only purchases carrying the exact payload string that executeCommand passes to
	 * launchPurchaseFlow; the listeners skip any other purchase or report it as failed.
	 */
	boolean verifyDeveloperPayload(Purchase p) {
		if (p.getDeveloperPayload().compareTo("facebookpayload") == 0)
			return true;
		return false;
	}
	
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			if (result.isFailure()) {
				bInAppsIsAllowed = false;
				return;
			}	
			String item = "";
			boolean bConsumeCalled = false;
			// Each owned purchase with the expected payload is either consumed, when the native
			// side answers "consume" in any letter case, or reported as a restore with its
			// receipt.
			List<Purchase>p = inventory.getAllPurchases();
			for (int n=0; n<p.size(); n++)
			{
				if (verifyDeveloperPayload(p.get(n)) == false)
					continue;
			   item = p.get(n).getSku();
			   if (NativeMethods.executeCommand("__inapp_needconsume:" + item, null).compareToIgnoreCase("consume") == 0)
			   {
				   // Waits through up to ten one-second sleeps for a running consume to finish; if
				   // it is still running, this item is left unconsumed on this pass.
				   if (bConsumeInProgress == true)
				   {
					   for (int i=0; i<10; i++)
					   {
						   if (bConsumeInProgress == false)
							   break;
						   try {
							    Thread.sleep(1000);                 //1000 milliseconds is one second.
							} catch(InterruptedException ex) {
							    Thread.currentThread().interrupt();
							}
					   }
				   }
				   if (bConsumeInProgress == false)
				   {
					   bConsumeInProgress = true;
					   bConsumeCalled = true;
					   mHelper.consumeAsync(p.get(n), mConsumeFinishedListener);     
				   }
			   }
			   else
			   {
				   String recipt = Base64.encode(p.get(n).getOriginalJson().getBytes()) + " " + Base64.encode(p.get(n).getSignature().getBytes());
					NativeMethods.executeCommand("__inapp_restore:" + p.get(n).getSku(), recipt.getBytes());					
			   }

			}
			// When a consume was started, the gate stays closed until mConsumeFinishedListener
			// opens it.
			if (bConsumeCalled == false)
				bInAppsIsAllowed = true;
		}
	};
	
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
		{
			// A failure reopens the gate so the player can try again; when purchase is null, no
			// message reaches the native side.
			if (result.isFailure()) {
				if (purchase != null)
					NativeMethods.executeCommand("__inapp_failed:" + ((purchase != null)?purchase.getSku():""), null);
				bInAppsIsAllowed = true;
				return;
			}      
			// A purchase made without the expected payload is treated like a failed one.
			if (!verifyDeveloperPayload(purchase)) {
				NativeMethods.executeCommand("__inapp_failed:" + ((purchase != null)?purchase.getSku():""), null);
				bInAppsIsAllowed = true;
				return;
			}
			boolean bConsumeCalled = false;
			String item = purchase.getSku();
			if (NativeMethods.executeCommand("__inapp_needconsume:" + item, null).compareToIgnoreCase("consume") == 0)
			{
				   // Uses the same wait of up to ten seconds as the inventory listener before
				   // starting a consume.
				   if (bConsumeInProgress == true)
				   {
					   for (int i=0; i<10; i++)
					   {
						   if (bConsumeInProgress == false)
							   break;
						   try {
							    Thread.sleep(1000);                 //1000 milliseconds is one second.
							} catch(InterruptedException ex) {
							    Thread.currentThread().interrupt();
							}
					   }
				   }
				   if (bConsumeInProgress == false)
				   {
					   bConsumeInProgress = true;
					   bConsumeCalled = true;
					   mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				   }
			}
			else
			{
				// Items that need no consume get the same "__inapp_consume" message and receipt
				// that a finished consume sends.
				String recipt = Base64.encode(purchase.getOriginalJson().getBytes()) + " " + Base64.encode(purchase.getSignature().getBytes());
				NativeMethods.executeCommand("__inapp_consume:" + purchase.getSku(), recipt.getBytes());
			}
			if (bConsumeCalled == false)
				bInAppsIsAllowed = true;
		}
	};

	
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) 
		{
			// Reopens purchases whatever the outcome; the consume lock is released only after the
			// native side has been told.
			bInAppsIsAllowed = true;
			if (result.isSuccess()) {
				String recipt = Base64.encode(purchase.getOriginalJson().getBytes()) + " " + Base64.encode(purchase.getSignature().getBytes());
				NativeMethods.executeCommand("__inapp_consume:" + purchase.getSku(), recipt.getBytes());
			}
			else {
				NativeMethods.executeCommand("__inapp_failed:" + purchase.getSku(), null);
			}
			bConsumeInProgress = false;
		}
	};
	
	/**
	 * Shown when a purchase is requested while the gate is closed; it runs on the UI thread
	 * because dialogs must be built there, and its button only closes the dialog.
	 */
	public void AlertInAppStatus()
	{
 		mActivity.runOnUiThread(new Runnable() {
 			public void run() {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(IGameActivity.s_activity);
				alertDialog.setPositiveButton(mActivity.getResources().getString(R.string.id_Ok),
						new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});
				
				alertDialog.setMessage(mActivity.getResources().getString(R.string.i_inappproblem));
				alertDialog.show();
 			}
 		});
	}

	
	@Override
	public String executeCommand(String command, String responcehandle) {

		// Any command with this prefix is answered "true" or "false" from the gate, and the rest
		// of the command is ignored.
		if (command.startsWith("INAPPISALLOWED:"))
		{
			return (bInAppsIsAllowed == true)?"true":"false";
		}
		
		if (command.startsWith("INAPP:"))
		{
			boolean bOk = false;
			boolean bOnline = NativeMethods.isConnected(mActivity);
			// The command has the form "INAPP:<sku>", so tokens[1] is the SKU.
			String[] tokens = command.split(":");
			if (bOnline == false)
				mActivity.AlertNetworkStatus();
			else
			{
				String payload = "facebookpayload";
				if (bInAppsIsAllowed == true)
				{
					try 
					{
						bOk = true;
						mHelper.launchPurchaseFlow(IGameActivity.s_activity, tokens[1], REQUEST_CODE_PURCHASE, 
								mPurchaseFinishedListener, payload);
					} 
					catch (java.lang.NullPointerException ex) {} 
					catch (java.lang.IllegalStateException ex) {}
				}
				else
					AlertInAppStatus();
			}
			// Reached when the device is offline, when the gate is closed, or when the helper
			// threw; each purchase that did not start is reported as failed for its SKU.
			if (!bOk)
				NativeMethods.executeCommand("__inapp_failed:" + tokens[1], null);
		}
		else if (command.startsWith("INAPPRESTORE:"))
		{
			boolean bOk = false;
			boolean bOnline = NativeMethods.isConnected(mActivity);
			String[] tokens = command.split(":");
			if (bOnline == false)
				mActivity.AlertNetworkStatus();
			else
			{
				String payload = "facebookpayload";
				if (bInAppsIsAllowed == true)
				{
					try
					{
						// Closes the gate before launching, so a second request cannot start while
						// this flow runs; the purchase listener reopens it.
						bInAppsIsAllowed = false;
						bOk = true;
						mHelper.launchPurchaseFlow(IGameActivity.s_activity, tokens[1], REQUEST_CODE_PURCHASE, 
								mPurchaseFinishedListener, payload);
					}
					catch (java.lang.IllegalStateException ex) {}
				}
				else
					AlertInAppStatus();
			}
			if (bOk)
				NativeMethods.executeCommand("__inapp_failed:" + tokens[1], null);
		}
		// Every command returns "false"; purchase outcomes come back asynchronously through
		// NativeMethods.
		return "false";
	}
	
	@Override
	public void onDestroy() {
		// Errors from dispose are swallowed so that super.onDestroy still runs.
		try
		{
			if (mHelper != null)
				mHelper.dispose();
		}
		catch (Exception ex)
		{	}
		try
		{
				mHelper = null;
		}
		catch (Exception ex)
		{}
		super.onDestroy();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	static final int RC_REQUEST = 10001; // request code for the purchase flow
	/**
	 * Has the same value as RC_REQUEST; onActivityResult and launchPurchaseFlow both use this
	 * constant.
	 */
	private static final int REQUEST_CODE_PURCHASE = 10001;
	
	@Override
	public void onActivityResult(IGameActivity activity, int requestCode, int resultCode, Intent data) {

	   // For a successful purchase, looks up the product's details through the helper's service
	   // and sends "GPBP: " followed by three space-separated Base64 fields: the details JSON, the
	   // purchase data and the signature.
	   if(requestCode == REQUEST_CODE_PURCHASE && data != null)
	   {
	      String signedPurchase = data.getStringExtra("INAPP_PURCHASE_DATA");
	      String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
	      if(resultCode == Activity.RESULT_OK) {
	         try {
	            JSONObject jsonPurchaseInfo = new JSONObject(signedPurchase);
	            String productId = jsonPurchaseInfo.getString("productId");

	            ArrayList<String> ProductIDS = new ArrayList<String>();
	            ProductIDS.add(productId);

	            Bundle querySkus = new Bundle();
	            querySkus.putStringArrayList("ITEM_ID_LIST", ProductIDS);
	            Bundle skuDetails = mHelper.mService.getSkuDetails(3, activity.getPackageName(), "inapp", querySkus);
	            ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");



	            // If UTF-8 encoding throws, the fields not yet encoded keep the literal "null" and
	            // the command is still sent; a missing details list instead throws
	            // NullPointerException, and nothing is sent.
	            String inAppDataStr = "null";
	            String inAppDataSignatureStr = "null";
	            String signedPurchaseStr = "null";
	            String inAppDataStr_utf = "null";
	            String inAppDataSignatureStr_utf = "null";
	            String signedPurchaseStr_utf = "null";				   				
	            try
	            {
	               inAppDataStr_utf = responseList.get(0);
	               signedPurchaseStr_utf = signedPurchase;
	               inAppDataSignatureStr_utf = signature;
	               inAppDataStr = Base64.encode(inAppDataStr_utf.getBytes("UTF-8"));
	               signedPurchaseStr = Base64.encode(signedPurchaseStr_utf.getBytes("UTF-8"));
	               inAppDataSignatureStr = Base64.encode(inAppDataSignatureStr_utf.getBytes("UTF-8"));
	            }
	            catch (UnsupportedEncodingException e) {
				   e.printStackTrace();
				}

	            String commandStr = "GPBP: " + inAppDataStr + " " + signedPurchaseStr + " " + inAppDataSignatureStr;
	            mActivity.executeCommand(commandStr, null);
	         }
	         catch (JSONException e) {
				e.printStackTrace();
	         } 
	         catch (NullPointerException e) {
				e.printStackTrace();
	         } 
	         catch (RemoteException e) {
				e.printStackTrace();
			 }
	      }
	   }

		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled by the helper; nothing else to do here
		}
	}		
}
