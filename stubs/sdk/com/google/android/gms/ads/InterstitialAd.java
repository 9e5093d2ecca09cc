// Stand-in for Google Mobile Ads' InterstitialAd (Google Play services ads): a full-screen ad that the viewer closes or leaves through.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
	/** The interstitial on screen, until the viewer closes it or leaves through it. */
	public static InterstitialAd showing = null;

	private String adUnitId;
	private AdListener adListener;
	private boolean loaded = false;

	public InterstitialAd(Context context) {
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	public void setAdUnitId(String id) {
		adUnitId = id;
	}

	/** The network answers later on the main looper: an ad with an ad unit id, a failure without one. */
	public void loadAd(AdRequest request) {
		final String id = adUnitId;
		post(() -> {
			if (id != null && id.length() > 0) {
				loaded = true;
				if (adListener != null)
					adListener.onAdLoaded();
			} else if (adListener != null) {
				adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	/** Shows a loaded ad once; it stays on screen until viewerCloses or viewerLeaves. */
	public void show() {
		if (!loaded)
			return;
		loaded = false;
		// Nothing is drawn here, where the SDK opens a full-screen ad activity; viewerCloses or
		// viewerLeaves end the showing.
		showing = this;
		post(() -> {
			if (adListener != null)
				adListener.onAdOpened();
		});
	}

	/** The viewer closes the ad on screen and is back in the app. */
	public static void viewerCloses() {
		end(false);
	}

	/** The viewer taps the ad on screen and leaves the app for the advertiser's page. */
	public static void viewerLeaves() {
		end(true);
	}

	private static void end(final boolean left) {
		final InterstitialAd ad = showing;
		if (ad == null)
			return;
		showing = null;
		post(() -> {
			if (ad.adListener == null)
				return;
			if (left)
				ad.adListener.onAdLeftApplication();
			else
				ad.adListener.onAdClosed();
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
