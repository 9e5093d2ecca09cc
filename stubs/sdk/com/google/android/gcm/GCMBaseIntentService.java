// Stand-in for the GCM client library's GCMBaseIntentService (com.google.android.gcm): the intent service
// that GCM starts with a registration, an unregistration, an error or a message, handed to the subclass.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService-" + TextUtils.join(",", senderIds));
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		// Every RECEIVE goes to onMessage, with no deleted-messages case and no wake lock release,
		// unlike the library's service.
		if (GCMRegistrar.ACTION_RECEIVE.equals(intent.getAction())) {
			onMessage(context, intent);
		} else if (intent.hasExtra(GCMRegistrar.EXTRA_ERROR)) {
			onError(context, intent.getStringExtra(GCMRegistrar.EXTRA_ERROR));
		} else if (intent.hasExtra(GCMRegistrar.EXTRA_UNREGISTERED)) {
			onUnregistered(context, intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID));
		} else {
			onRegistered(context, intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID));
		}
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);
}
