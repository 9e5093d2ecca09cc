// Stand-in for the GCM client library's GCMRegistrar (com.google.android.gcm) and for GCM's servers behind it:
// it issues registration ids, keeps them in its own preferences and delivers registrations and messages
// to <app package>.GCMIntentService as started services.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.UUID;

public final class GCMRegistrar {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";
	static final String EXTRA_FROM = "from";

	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_SENDER = "sender";
	private static final String PROPERTY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	/** Throws UnsupportedOperationException on a device that cannot use GCM (before Android 2.2). */
	public static void checkDevice(Context context) {
		// Only the API level is checked; the library also throws IllegalStateException when the
		// Google Services Framework package is missing.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			throw new UnsupportedOperationException("GCM needs API level 8, this device has " + Build.VERSION.SDK_INT);
		}
	}

	/** The registration id GCM gave this app, or "" when there is none. */
	public static String getRegistrationId(Context context) {
		// The library also returns "" after the app's version changes; this ignores the app
		// version.
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	/**
	 * Asks GCM for a registration id for the senders. GCM answers later: the id, or the error
	 * INVALID_SENDER for a sender that is not a project number, reaches the app's GCMIntentService.
	 */
	public static void register(Context context, String... senderIds) {
		String sender = TextUtils.join(",", senderIds);
		Intent intent = new Intent(ACTION_REGISTRATION);
		if (!sender.matches("\\d+(,\\d+)*")) {
			intent.putExtra(EXTRA_ERROR, "INVALID_SENDER");
		} else {
			String regId = UUID.randomUUID().toString().replace("-", "");
			getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).putString(PROPERTY_SENDER, sender).commit();
			intent.putExtra(EXTRA_REGISTRATION_ID, regId);
		}
		deliver(context, intent);
	}

	/** Drops the registration id; the app's GCMIntentService is told which id it was. */
	public static void unregister(Context context) {
		SharedPreferences prefs = getPreferences(context);
		String regId = prefs.getString(PROPERTY_REG_ID, "");
		// The id is dropped at once, whereas the library clears it only when GCM's unregistration
		// answer arrives.
		prefs.edit().remove(PROPERTY_REG_ID).remove(PROPERTY_SENDER).commit();
		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.putExtra(EXTRA_UNREGISTERED, context.getPackageName());
		intent.putExtra(EXTRA_REGISTRATION_ID, regId);
		deliver(context, intent);
	}

	public static boolean isRegisteredOnServer(Context context) {
		// No expiry here; the library treats the flag as false once its lifespan has passed.
		return getPreferences(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		getPreferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	/** The stand-in registers no receiver of its own, so there is nothing to release. */
	public static void onDestroy(Context context) {
	}

	/**
	 * GCM's servers: sends a message with the data to the device that holds regId; false (GCM's
	 * NotRegistered) when no app on this device holds that id.
	 */
	public static boolean send(Context context, String regId, Bundle data) {
		SharedPreferences prefs = getPreferences(context);
		if (regId.length() == 0 || !regId.equals(prefs.getString(PROPERTY_REG_ID, ""))) {
			return false;
		}
		Intent intent = new Intent(ACTION_RECEIVE);
		intent.putExtras(data);
		intent.putExtra(EXTRA_FROM, prefs.getString(PROPERTY_SENDER, ""));
		deliver(context, intent);
		return true;
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	}

	/** GCM's answer arrives later, on the main thread, as a started <app package>.GCMIntentService. */
	private static void deliver(final Context context, final Intent intent) {
		String packageName = context.getPackageName();
		intent.setClassName(packageName, packageName + ".GCMIntentService");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				context.startService(intent);
			}
		});
	}
}
