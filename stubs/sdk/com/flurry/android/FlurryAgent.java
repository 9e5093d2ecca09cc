// Stand-in for the Flurry Analytics SDK's FlurryAgent: keeps the events logged and whether a session is on.
package com.flurry.android;

import android.content.Context;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FlurryAgent {
	public static String apiKey = null;
	public static boolean logEnabled = true;
	/** The events logged, in order. */
	public static final List<String> events = new CopyOnWriteArrayList<String>();
	/** The contexts with a session started and not yet ended; a session is on while one is left. */
	public static final Set<Context> sessions = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<Context, Boolean>()));

	private FlurryAgent() {
	}

	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	public static void init(Context context, String key) {
		apiKey = key;
	}

	public static void onStartSession(Context context) {
		sessions.add(context);
	}

	public static void onEndSession(Context context) {
		sessions.remove(context);
	}

	public static void logEvent(String event) {
		events.add(event);
	}
}
