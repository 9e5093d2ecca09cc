// Stand-in for Facebook SDK 3's com.facebook.FacebookOperationCanceledException: a login or dialog the user canceled.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
