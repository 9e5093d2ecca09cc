// Stand-in for Google Play services' com.google.android.gms.auth.UserRecoverableAuthException: authorisation the user must grant.
package com.google.android.gms.auth;

/**
 * Lacks the library's getIntent.
 */
public class UserRecoverableAuthException extends GoogleAuthException {
	public UserRecoverableAuthException(String message) {
		super(message);
	}
}
