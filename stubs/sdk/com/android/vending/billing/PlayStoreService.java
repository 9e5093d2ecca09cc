// Stand-in for the Play Store app's in-app billing service (package com.android.vending): it answers unpaid.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Billing is supported for API 3 "inapp", every SKU asked has details with a placeholder price,
 * nothing is owned, and a buy intent opens the store's purchase screen (an activity intent in
 * the com.android.vending package) whose answer the user gives as the activity result. Only
 * givePurchase, called by a test, makes a purchase owned.
 */
public class PlayStoreService extends Service {
	public static final String PACKAGE = "com.android.vending";
	public static final String ACTION_BIND = "com.android.vending.billing.InAppBillingService.BIND";
	public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

	/** Owned purchases: {purchase JSON, signature, purchase token}. */
	public static final List<String[]> owned = new CopyOnWriteArrayList<String[]>();

	/**
	 * For tests only: owns the purchase (its JSON as INAPP_PURCHASE_DATA, signed by signature)
	 * and returns the data the purchase screen hands back with RESULT_OK for it.
	 */
	public static Intent givePurchase(String purchaseJson, String signature) {
		try {
			owned.add(new String[] {purchaseJson, signature, new JSONObject(purchaseJson).optString("purchaseToken")});
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchaseJson).putExtra("INAPP_DATA_SIGNATURE", signature);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new IInAppBillingService.Stub() {
			public int isBillingSupported(int apiVersion, String packageName, String type) {
				// The Play Store also answers 0 for "subs" at API 3, while this answers 3 for any
				// type but "inapp".
				return (apiVersion >= 3 && "inapp".equals(type)) ? 0 : 3;
			}

			public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
				ArrayList<String> details = new ArrayList<String>();
				for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
					details.add("{\"productId\":" + JSONObject.quote(sku) + ",\"type\":" + JSONObject.quote(type) + ",\"price\":\"YOUR_PRICE\"}");
				Bundle answer = new Bundle();
				answer.putInt("RESPONSE_CODE", 0);
				answer.putStringArrayList("DETAILS_LIST", details);
				return answer;
			}

			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
				Intent screen = new Intent(ACTION_PURCHASE).setPackage(PACKAGE).putExtra("packageName", packageName)
						.putExtra("sku", sku).putExtra("type", type).putExtra("developerPayload", developerPayload);
				Bundle answer = new Bundle();
				// Always 0 here, even for a SKU that is already owned, where the Play Store
				// answers 7.
				answer.putInt("RESPONSE_CODE", 0);
				answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(PlayStoreService.this, 0, screen,
						PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
				return answer;
			}

			// Type, package name and continuation token are ignored: every owned purchase comes in
			// one page, without the INAPP_PURCHASE_ITEM_LIST the Play Store also sends.
			public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
				ArrayList<String> data = new ArrayList<String>();
				ArrayList<String> signatures = new ArrayList<String>();
				for (String[] purchase : owned) {
					data.add(purchase[0]);
					signatures.add(purchase[1]);
				}
				Bundle answer = new Bundle();
				answer.putInt("RESPONSE_CODE", 0);
				answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
				answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
				return answer;
			}

			public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
				for (String[] purchase : owned) {
					if (purchase[2].equals(purchaseToken)) {
						owned.remove(purchase);
						return 0;
					}
				}
				return 8;
			}
		};
	}
}
