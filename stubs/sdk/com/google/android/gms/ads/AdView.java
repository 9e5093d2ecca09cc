// Stand-in for Google Mobile Ads' AdView (Google Play services ads): a banner that loads when it has an ad unit id.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
	private AdSize adSize;
	private String adUnitId;
	private AdListener adListener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize size) {
		adSize = size;
	}

	public void setAdUnitId(String id) {
		adUnitId = id;
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	/** The network answers later on the main looper: an ad with an ad unit id, a failure without one. */
	public void loadAd(AdRequest request) {
		final String id = adUnitId;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (adListener == null)
				return;
			// Nothing goes to a network: any non-empty ad unit id loads, where the SDK asks the ad
			// server.
			if (id != null && id.length() > 0)
				adListener.onAdLoaded();
			else
				adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
		});
	}

	/** A destroyed banner gets no more answers. */
	public void destroy() {
		adListener = null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (adSize == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		setMeasuredDimension(resolveSize(adSize.getWidthInPixels(getContext()), widthMeasureSpec),
				resolveSize(adSize.getHeightInPixels(getContext()), heightMeasureSpec));
	}
}
