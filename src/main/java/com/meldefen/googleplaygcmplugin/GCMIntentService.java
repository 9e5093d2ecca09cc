/*
 * onRegistered and onUnregistered mirror the GCM registration onto the game's server through
 * ServerUtilities. onMessage turns a push into a notification that brings the app up, and onError
 * only logs. The sender id handed to the superclass and the server URL both come from
 * GooglePlayGCMPlugin.
 */
package com.meldefen.googleplaygcmplugin;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.meldefen.gamelib.NativeMethods;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

/**
 * GCM delivers to <app package>.GCMIntentService, so the app names a subclass of this one.
 */
public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";

	public GCMIntentService() {
		super(GooglePlayGCMPlugin.SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, context.getString(R.string.gcm_registered));
		// Asks the engine for the client id that is sent to the server together with the
		// registration id.
		String clientId = NativeMethods.executeCommand("GCM:getAPNClientID", null);
		if (!ServerUtilities.register(context, registrationId, GooglePlayGCMPlugin.SERVER_URL, clientId)) {
			Log.e(TAG, "The server did not take registration " + registrationId);
		}
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, context.getString(R.string.gcm_unregistered));
		// Only a device marked as registered, by the flag ServerUtilities.register sets, is taken
		// off the server.
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			if (!ServerUtilities.unregister(context, registrationId, GooglePlayGCMPlugin.SERVER_URL)) {
				Log.e(TAG, "The server did not take unregistration " + registrationId);
			}
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String message = intent.getStringExtra("message");
		// A push without a message extra still shows, with the app's default text.
		if (message == null)
			message = context.getString(R.string.gcm_message);
		Log.i(TAG, message);

		Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// CLEAR_TOP with SINGLE_TOP brings a running instance of the launch activity to the front
		// instead of stacking a second one.
		notificationIntent.setAction(GooglePlayGCMPlugin.RUN_APP_ACTION);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// FLAG_UPDATE_CURRENT reuses the one pending intent with request code 0 and refreshes it;
		// FLAG_IMMUTABLE stops the receiver from altering its intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationManager notificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The app's own label serves as both the notification title and the channel name.
		CharSequence title = context.getApplicationInfo().loadLabel(context.getPackageManager());
		Notification.Builder builder = new Notification.Builder(context);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From Android 8 a notification shows only through a channel.
			notificationManager.createNotificationChannel(
					new NotificationChannel(TAG, title, NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId(TAG);
		}
		Notification notification = builder
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(title)
				.setContentText(message)
				.setTicker(message)
				.setWhen(System.currentTimeMillis())
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.build();
		// Always id 0, so each new push replaces the previous notification instead of adding
		// another.
		notificationManager.notify(0, notification);
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.e(TAG, context.getString(R.string.gcm_error, errorId));
	}
}
