// Stand-in for Facebook SDK 3's com.facebook.Response: a Graph request's outcome, with its error if it failed.
package com.facebook;

public class Response {
	final FacebookRequestError error;

	Response(FacebookRequestError error) {
		this.error = error;
	}

	public final FacebookRequestError getError() {
		return error;
	}
}
