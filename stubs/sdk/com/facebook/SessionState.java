// Stand-in for Facebook SDK 3's com.facebook.SessionState: the states a Session goes through.
package com.facebook;

/**
 * Lacks OPENED_TOKEN_UPDATED and the isOpened and isClosed methods of the SDK's enum.
 */
public enum SessionState {
	CREATED,
	CREATED_TOKEN_LOADED,
	OPENING,
	OPENED,
	CLOSED_LOGIN_FAILED,
	CLOSED
}
