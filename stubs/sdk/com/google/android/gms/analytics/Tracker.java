// Stand-in for Google Analytics' Tracker (Google Play services analytics): keeps every hit it was sent instead of sending it.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Tracker {
	public final String trackingId;
	public boolean anonymizeIp = false;
	public boolean exceptionReporting = false;
	/** The hits sent, in order, each with its tracking id ("&tid"). */
	public final List<Map<String, String>> hits = new CopyOnWriteArrayList<Map<String, String>>();

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void setAnonymizeIp(boolean anonymize) {
		anonymizeIp = anonymize;
	}

	public void enableExceptionReporting(boolean enable) {
		exceptionReporting = enable;
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(params);
		hit.put("&tid", trackingId);
		hits.add(hit);
	}
}
