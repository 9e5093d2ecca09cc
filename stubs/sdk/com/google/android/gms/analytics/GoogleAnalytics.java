// Stand-in for Google Analytics (Google Play services analytics): the app's analytics instance, which makes trackers.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GoogleAnalytics {
	private static GoogleAnalytics instance;
	/** Every tracker made, in order. */
	public static final List<Tracker> trackers = new CopyOnWriteArrayList<Tracker>();

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null)
			instance = new GoogleAnalytics();
		return instance;
	}

	public Tracker newTracker(String trackingId) {
		Tracker tracker = new Tracker(trackingId);
		// Also kept in trackers, a list the library has no counterpart for.
		trackers.add(tracker);
		return tracker;
	}
}
