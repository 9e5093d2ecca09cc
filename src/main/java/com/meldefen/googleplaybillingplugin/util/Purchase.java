/*
 * The constructor parses the JSON once and keeps the text exactly as given next to the signature.
 * The fields are read with optString, so a missing productId, developerPayload or purchaseToken
 * becomes an empty string, while text that is not valid JSON throws JSONException out of the
 * constructor.
 */
package com.meldefen.googleplaybillingplugin.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it: its JSON (INAPP_PURCHASE_DATA) and the store's signature
 * of that JSON.
 */
public class Purchase {
	String mOriginalJson;
	String mSignature;
	String mSku;
	String mDeveloperPayload;
	String mToken;

	Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		mSku = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.optString("purchaseToken");
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}
}
