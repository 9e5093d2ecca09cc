/*
 * Only IabHelper's package can create one, since the constructor is package-private. isFailure is
 * the exact negation of isSuccess, so every non-zero code, whether from the store or the helper,
 * counts as a failure.
 */
package com.meldefen.googleplaybillingplugin.util;

/**
 * The outcome of an in-app billing operation: the store's response code (0 is success, the
 * helper's own failures are negative) and a message.
 */
public class IabResult {
	int mResponse;
	String mMessage;

	IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage + " (response " + mResponse + ")";
	}
}
