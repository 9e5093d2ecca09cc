// Stand-in for Facebook SDK 3's com.facebook.FacebookException: the error a login or a dialog ends with.
package com.facebook;

/**
 * Only the message constructor is here; the SDK's class has others.
 */
public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}
