// Stand-in for Google Mobile Ads' AdRequest (Google Play services ads): a request for an ad, made by its Builder.
package com.google.android.gms.ads;

public final class AdRequest {
	/** The answer to a request that names no ad unit. */
	static final int ERROR_CODE_INVALID_REQUEST = 1;

	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
