// Stand-in for Facebook SDK 3's com.facebook.Session: login through a login screen started for a
// result, a token cache in SharedPreferences and status callbacks delivered on the main looper.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Session {
	/** The login screen: the activity class openForRead starts for a result with this request code. */
	public static final String LOGIN_ACTIVITY = "com.facebook.LoginActivity";
	public static final int LOGIN_REQUEST_CODE = 0xface;
	/** Extras: the app id given to the login screen; the token, expiry (ms), user id and first name
	 * or the error it answers with RESULT_OK. RESULT_CANCELED is a canceled login. */
	public static final String EXTRA_APP_ID = "app_id";
	public static final String EXTRA_TOKEN = "access_token";
	public static final String EXTRA_EXPIRES = "expires";
	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_FIRST_NAME = "first_name";
	public static final String EXTRA_ERROR = "error";
	/** SharedPreferences file of the token cache, with the same keys as the extras. */
	public static final String TOKEN_CACHE = "com.facebook.TokenCache";

	public static Session activeSession;

	final Context context;
	final String applicationId;
	final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	SessionState state = SessionState.CREATED;
	String accessToken;
	Date expirationDate;
	String userId;
	String firstName;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static final class Builder {
		final Context context;
		String applicationId;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setApplicationId(String applicationId) {
			this.applicationId = applicationId;
			return this;
		}

		public Session build() {
			// A null application id stays null here, whereas the SDK falls back to the id in the
			// app's manifest metadata.
			return new Session(context, applicationId);
		}
	}

	public static final class OpenRequest {
		final Activity activity;
		StatusCallback callback;

		public OpenRequest(Activity activity) {
			this.activity = activity;
		}

		public final OpenRequest setCallback(StatusCallback statusCallback) {
			callback = statusCallback;
			return this;
		}
	}

	Session(Context context, String applicationId) {
		this.context = context;
		this.applicationId = applicationId;
		SharedPreferences cache = context.getSharedPreferences(TOKEN_CACHE, Context.MODE_PRIVATE);
		// The expiry is not checked here; the SDK clears an expired cached token and leaves the
		// session CREATED.
		if (cache.getString(EXTRA_TOKEN, null) != null) {
			accessToken = cache.getString(EXTRA_TOKEN, null);
			expirationDate = new Date(cache.getLong(EXTRA_EXPIRES, 0));
			userId = cache.getString(EXTRA_USER_ID, null);
			firstName = cache.getString(EXTRA_FIRST_NAME, null);
			state = SessionState.CREATED_TOKEN_LOADED;
		}
	}

	public static final Session getActiveSession() {
		return activeSession;
	}

	public static final void setActiveSession(Session session) {
		activeSession = session;
	}

	public static final void saveSession(Session session, Bundle bundle) {
		// Only the state name and token are saved, unlike the SDK, which saves the whole session.
		bundle.putString("com.facebook.Session.state", session.state.name());
		bundle.putString("com.facebook.Session.token", session.accessToken);
	}

	// A cached token opens at once; otherwise the login screen is started for a result.
	public final void openForRead(OpenRequest openRequest) {
		if (state != SessionState.CREATED && state != SessionState.CREATED_TOKEN_LOADED)
			throw new UnsupportedOperationException("openForRead on a session that is " + state);
		if (openRequest.callback != null)
			addCallback(openRequest.callback);
		if (state == SessionState.CREATED_TOKEN_LOADED) {
			setState(SessionState.OPENED, null);
		} else {
			setState(SessionState.OPENING, null);
			Intent intent = new Intent().setClassName(openRequest.activity, LOGIN_ACTIVITY);
			intent.putExtra(EXTRA_APP_ID, applicationId);
			openRequest.activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
		}
	}

	public final boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		if (requestCode != LOGIN_REQUEST_CODE || state != SessionState.OPENING)
			return false;
		if (resultCode == Activity.RESULT_CANCELED) {
			setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookOperationCanceledException("login canceled"));
		} else if (data == null || data.getStringExtra(EXTRA_TOKEN) == null) {
			setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookException(data == null ? "no login result" : data.getStringExtra(EXTRA_ERROR)));
		} else {
			accessToken = data.getStringExtra(EXTRA_TOKEN);
			expirationDate = new Date(data.getLongExtra(EXTRA_EXPIRES, 0));
			userId = data.getStringExtra(EXTRA_USER_ID);
			firstName = data.getStringExtra(EXTRA_FIRST_NAME);
			context.getSharedPreferences(TOKEN_CACHE, Context.MODE_PRIVATE).edit()
				.putString(EXTRA_TOKEN, accessToken)
				.putLong(EXTRA_EXPIRES, expirationDate.getTime())
				.putString(EXTRA_USER_ID, userId)
				.putString(EXTRA_FIRST_NAME, firstName)
				.commit();
			setState(SessionState.OPENED, null);
		}
		return true;
	}

	public final void closeAndClearTokenInformation() {
		context.getSharedPreferences(TOKEN_CACHE, Context.MODE_PRIVATE).edit().clear().commit();
		accessToken = null;
		expirationDate = null;
		setState(SessionState.CLOSED, null);
	}

	public final void addCallback(StatusCallback callback) {
		if (!callbacks.contains(callback))
			callbacks.add(callback);
	}

	public final void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	public final SessionState getState() {
		return state;
	}

	public final boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public final boolean isClosed() {
		return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
	}

	public final String getAccessToken() {
		return accessToken;
	}

	public final Date getExpirationDate() {
		return expirationDate;
	}

	public final String getApplicationId() {
		return applicationId;
	}

	void setState(final SessionState newState, final Exception exception) {
		state = newState;
		final Session session = this;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks))
					callback.call(session, newState, exception);
			}
		});
	}
}
