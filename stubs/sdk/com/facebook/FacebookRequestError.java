// Stand-in for Facebook SDK 3's com.facebook.FacebookRequestError: why a Graph request failed.
package com.facebook;

public final class FacebookRequestError {
	/**
	 * No getErrorMessage here, unlike the SDK's class.
	 */
	final String errorMessage;

	FacebookRequestError(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
