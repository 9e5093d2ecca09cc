/*
 * startSetup binds the store service and fills mService, which every later call uses, so setup
 * must have reported success before queries, purchases or consumes; dispose unbinds and clears it.
 * Inventory queries and consumes run on threads of their own and post their results to the main
 * looper through mHandler. A purchase starts in launchPurchaseFlow and finishes when the activity
 * passes its result to handleActivityResult. mRequestCode and mPurchaseListener carry the state
 * between those two calls, so only one purchase flow is tracked at a time.
 */
package com.meldefen.googleplaybillingplugin.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the Play Store's billing service (IInAppBillingService, API version 3, item type
 * "inapp"). Every purchase the store reports is checked against the public key the helper was
 * made with (SHA1withRSA over the purchase JSON); a purchase that fails the check is a failed
 * purchase and is left out of the inventory. A key that does not decode passes nothing.
 */
public class IabHelper {
	/**
	 * The IABHELPER_ codes below are negative, which keeps them apart from the store's own
	 * non-negative response codes.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;

	static final int API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp";
	static final String RESPONSE_CODE = "RESPONSE_CODE";
	static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
	static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

	Context mContext;
	String mSignatureBase64;
	/**
	 * Null until the service connects, and null again after a disconnect or dispose.
	 */
	public IInAppBillingService mService;
	ServiceConnection mServiceConn;
	/**
	 * Bound to the main looper, so listeners of the asynchronous calls always run on the main
	 * thread, whatever thread started them.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Remembered by launchPurchaseFlow so that handleActivityResult can recognise its own result.
	 */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx;
		mSignatureBase64 = base64PublicKey;
	}

	/** Binds the store's billing service; the listener hears whether billing is supported. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// onServiceConnected runs on the main thread, so isBillingSupported is a blocking
				// call made there; its answer, or -1001 on a RemoteException, becomes the setup
				// result.
				mService = IInAppBillingService.Stub.asInterface(service);
				int response;
				try {
					response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				listener.onIabSetupFinished(new IabResult(response, "Setup finished"));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Only mService is cleared and the connection stays bound; if the system
				// reconnects, onServiceConnected runs again and reports setup a second time.
				mService = null;
			}
		};
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Restricting the intent to the store package makes it explicit, which bindService
		// requires on newer Android releases.
		serviceIntent.setPackage("com.android.vending");
		// Short-circuit: bindService is tried only when some service answers the intent. Either
		// failure reports code 3 synchronously and leaves mServiceConn null, so dispose does not
		// unbind.
		if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()
				|| !mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device"));
		}
	}

	public void dispose() {
		// Guards the unbind for a helper whose setup never bound; clearing the fields afterwards
		// makes repeated dispose calls harmless.
		if (mServiceConn != null)
			mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	/** Asks the store, off the main thread, for the owned purchases and the details of moreSkus; reports on the main thread. */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				// Created before the queries, so the listener receives it even on failure,
				// possibly half filled.
				final Inventory inv = new Inventory();
				IabResult result;
				try {
					result = queryPurchases(inv);
					// Details are fetched only after the purchases query succeeded; otherwise its
					// error becomes the result.
					if (result.isSuccess() && querySkuDetails)
						result = querySkuDetails(inv, moreSkus);
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad JSON while refreshing inventory");
				}
				// A final copy is needed because the posted Runnable cannot capture the reassigned
				// result.
				final IabResult done = result;
				mHandler.post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(done, inv);
					}
				});
			}
		}).start();
	}

	IabResult queryPurchases(Inventory inv) throws RemoteException, JSONException {
		Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
		int response = owned.getInt(RESPONSE_CODE);
		if (response != BILLING_RESPONSE_RESULT_OK)
			return new IabResult(response, "Error querying owned items");
		ArrayList<String> data = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
		ArrayList<String> signatures = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
		// The two lists are parallel, with signature i covering data i; a purchase that fails the
		// check is dropped without a trace and the result is still OK.
		for (int i = 0; i < data.size(); i++) {
			if (verifyPurchase(data.get(i), signatures.get(i)))
				inv.mPurchases.add(new Purchase(data.get(i), signatures.get(i)));
		}
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Owned items queried");
	}

	IabResult querySkuDetails(Inventory inv, List<String> skus) throws RemoteException, JSONException {
		Bundle query = new Bundle();
		// Copied into an ArrayList because Bundle.putStringArrayList accepts only that type.
		query.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, new ArrayList<String>(skus));
		Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
		int response = details.getInt(RESPONSE_CODE);
		if (response != BILLING_RESPONSE_RESULT_OK)
			return new IabResult(response, "Error querying item details");
		for (String json : details.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST))
			inv.mSkuDetails.put(new JSONObject(json).getString("productId"), json);
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed");
	}

	/** Opens the store's purchase screen for sku; the answer comes back through handleActivityResult. */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		// Stored before the store call so the result can be matched later; a new launch replaces
		// any earlier listener.
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = buyIntentBundle.getInt(RESPONSE_CODE);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				// A refusal from getBuyIntent reaches the listener with the store's code and a
				// null Purchase.
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
			// The result arrives in the activity's onActivityResult with this requestCode, which
			// must be forwarded to handleActivityResult.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (SendIntentException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent"), null);
		} catch (RemoteException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
		}
	}

	/** Turns the purchase screen's result into a checked Purchase or a failure; false if requestCode is not the purchase flow's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code belongs to another flow, and a disposed helper has no listener;
		// in both cases the caller keeps the result.
		if (requestCode != mRequestCode || mPurchaseListener == null)
			return false;
		// How the response is chosen: any resultCode other than RESULT_OK gives 1; RESULT_OK with
		// no data gives 6; RESULT_OK with data gives the intent's RESPONSE_CODE, or 0 when it is
		// absent. Example: RESULT_OK with RESPONSE_CODE 0 goes on to the parse below.
		int response = BILLING_RESPONSE_RESULT_USER_CANCELED;
		if (resultCode == Activity.RESULT_OK)
			response = (data == null) ? BILLING_RESPONSE_RESULT_ERROR : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		if (response != BILLING_RESPONSE_RESULT_OK) {
			mPurchaseListener.onIabPurchaseFinished(new IabResult(response, "Purchase not completed"), null);
			return true;
		}
		// data is non-null here, because RESULT_OK with null data was already turned into error 6.
		String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
		Purchase purchase;
		try {
			purchase = new Purchase(purchaseData, dataSignature);
		} catch (JSONException e) {
			mPurchaseListener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data"), null);
			return true;
		}
		// On a failed check the parsed Purchase is still handed over with code -1003, so listeners
		// must test the result and not only the purchase.
		if (!verifyPurchase(purchaseData, dataSignature))
			mPurchaseListener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for " + purchase.getSku()), purchase);
		else
			mPurchaseListener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful"), purchase);
		return true;
	}

	/** Consumes the purchase at the store off the main thread; reports on the main thread. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				int response;
				try {
					// The purchase token names what to consume; the store's response code goes
					// straight into the result.
					response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.mToken);
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				final IabResult result = new IabResult(response, "Consume of " + purchase.getSku());
				mHandler.post(new Runnable() {
					public void run() {
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}

	/** SHA1withRSA check of signedData against the helper's public key; a key or signature that does not decode fails. */
	boolean verifyPurchase(String signedData, String signature) {
		try {
			// The key is decoded and parsed again on every call, so no parsed key is kept between
			// checks.
			byte[] key = android.util.Base64.decode(mSignatureBase64, android.util.Base64.DEFAULT);
			PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(publicKey);
			// Android's default charset is UTF-8, so the JSON text is verified as its UTF-8 bytes.
			sig.update(signedData.getBytes());
			return sig.verify(android.util.Base64.decode(signature, android.util.Base64.DEFAULT));
		} catch (GeneralSecurityException e) {
			return false;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
