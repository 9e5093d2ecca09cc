// Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient: connects when a Google account is signed in on the device.
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
	/** The Google account signed in on the device (null: none) and its owner's name. */
	public static String accountName;
	public static String displayName;

	/** The user's part: signs a Google account in on the device, as on the account screen. */
	public static void signIn(String account, String name) {
		accountName = account;
		displayName = name;
	}

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private ConnectionCallbacks mCallbacks;
		private OnConnectionFailedListener mFailedListener;

		public Builder(Context context) {
		}

		/**
		 * The API and scope are ignored here; the library records them for the connection.
		 */
		public Builder addApi(Object api) {
			return this;
		}

		public Builder addScope(Object scope) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			mCallbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			mFailedListener = listener;
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(mCallbacks, mFailedListener);
		}
	}

	private final ConnectionCallbacks mCallbacks;
	private final OnConnectionFailedListener mFailedListener;
	private boolean mConnecting;
	private boolean mConnected;

	GoogleApiClient(ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		mCallbacks = callbacks;
		mFailedListener = failedListener;
	}

	/** Answers on the main looper: onConnected with an account signed in, else SIGN_IN_REQUIRED resolved by the account screen. */
	public void connect() {
		if (mConnecting || mConnected)
			return;
		mConnecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!mConnecting)
					return;
				mConnecting = false;
				// Connects whenever an account is signed in, whatever APIs or scopes were asked
				// for; the library goes to Play services, which can fail for other reasons.
				if (accountName != null) {
					mConnected = true;
					if (mCallbacks != null)
						mCallbacks.onConnected(null);
				} else if (mFailedListener != null) {
					Intent accountScreen = new Intent(Settings.ACTION_ADD_ACCOUNT).putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[] {"com.google"});
					mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, accountScreen));
				}
			}
		});
	}

	public void disconnect() {
		mConnecting = false;
		mConnected = false;
	}

	public boolean isConnected() {
		return mConnected;
	}

	public boolean isConnecting() {
		return mConnecting;
	}
}
