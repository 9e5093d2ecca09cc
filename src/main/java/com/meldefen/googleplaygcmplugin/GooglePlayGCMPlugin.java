package com.meldefen.googleplaygcmplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.meldefen.gamelib.IGameActivity;
import com.meldefen.gamelib.IGameActivityPlugin;
import com.meldefen.gamelib.NativeMethods;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class GooglePlayGCMPlugin extends IGameActivityPlugin {

	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	public static String SENDER_ID;
	public static String SERVER_URL;

	static final String RUN_APP_ACTION = "com.meldefen.googleplaygcmplugin.RUN_APP_ACTION";

	IGameActivity mActivity;

	AsyncTask<Void, Void, Void> mRegisterTask;
	boolean bGooglePlayAvailable = false;
	boolean bRecieverRegistred = false;

	@Override
	public void init(IGameActivity activity) {
		mActivity = activity;

		// Read server URL from CVar
		SERVER_URL = NativeMethods.executeCommand("getCVar g_apnServer", null);

		// No dialog at start-up, so a recoverable error still counts as available here.
		bGooglePlayAvailable = checkPlayServices(false);

		if(bGooglePlayAvailable)
		{
			try
			{
				// Make sure the device has the proper dependencies.
				GCMRegistrar.checkDevice(mActivity);
			}
			catch(UnsupportedOperationException e)
			{
				// The device lacks GCM dependencies; every later register command returns "False"
				// and onDestroy skips its cleanup.
				bGooglePlayAvailable = false;
			}
		}

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}


	/**
	 * With bShowDialog false, a missing service or an unrecoverable error gives false, but a
	 * user-recoverable error gives true without any dialog. With bShowDialog true, only SUCCESS
	 * gives true.
	 */
	private boolean checkPlayServices(boolean bShowDialog) {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(mActivity);
		// A missing service counts as unavailable unless a dialog was requested
		if (resultCode != ConnectionResult.SERVICE_MISSING || bShowDialog) {
			if (resultCode == ConnectionResult.SUCCESS) {
				return true;
			} else if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				// Show error dialog
				if(bShowDialog)
					GooglePlayServicesUtil.getErrorDialog(resultCode, mActivity,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
				else
					return true;
			} else {
				Log.i("GCMPlugin", "This device is not supported.");
			}
			return false;
		}
		return false;
	}


	@Override
	public String executeCommand(String command, String responcehandle) {

		if (command.compareToIgnoreCase("PUSHNOTIFICATION_REGISTER") == 0) {
			// Check if Google Play is available
			if(!bGooglePlayAvailable)
			{
				return "False";
			}

			if(SERVER_URL.length()==0)
			{
				return "False";
			}

			if(SENDER_ID.length()==0)
			{
				return "False";
			}

			final String clietid = NativeMethods.executeCommand("GCM:getAPNClientID", null);

			final SharedPreferences prefs = mActivity.getSharedPreferences("GCM",Context.MODE_PRIVATE);
			// Defaults to an empty string, so the first run differs from any non-empty client id
			// and forces a server registration.
			final String registeredClientid = prefs.getString("REGISTERED_CLIENTID","");

			// Get GCM registration id
			final String regId = GCMRegistrar.getRegistrationId(mActivity);

			// Register custom broadcast receiver for the run-app action.
			mActivity.registerReceiver(mHandleMessageReceiver, new IntentFilter(RUN_APP_ACTION));
			// Lets onDestroy unregister the receiver only once it has actually been registered.
			bRecieverRegistred = true;

			// Check if regid is already present
			if (regId.equals("")) {
				// Register with GCM
				GCMRegistrar.register(mActivity, SENDER_ID);

			} else {

				// Try to register again, but not in the UI thread.
				// It's also necessary to cancel the thread onDestroy(),
				// hence the use of AsyncTask instead of a raw thread.
				if(!GCMRegistrar.isRegisteredOnServer(mActivity) || registeredClientid.compareToIgnoreCase(clietid)!=0)
				{
					// The server step runs when the server has not recorded this registration or
					// the client id has changed since the last one.
					final Context context = mActivity;

					mRegisterTask = new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {
							// Register on our server
							boolean registered =
									ServerUtilities.register(context, regId, SERVER_URL, clietid);


							// Registration with the app server failed,
							// so unregister the device from GCM.
							if (!registered) {
								// Dropping the GCM registration here means a later register
								// command sees no id and registers with GCM again.
								GCMRegistrar.unregister(context);
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							// Cleared so onDestroy does not cancel a task that has already
							// finished.
							mRegisterTask = null;
						}

					};
					mRegisterTask.execute(null, null, null);
				}

			}
		}
		return "false";
	}

	@Override
	public void onActivityResult(IGameActivity activity, int requestCode,
			int resultCode, Intent data) {
		;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy(){
		if(bGooglePlayAvailable)
		{
			if (mRegisterTask != null) {
				// cancel(true) may interrupt the server call while it runs in the background.
				mRegisterTask.cancel(true);
			}

			if(bRecieverRegistred)
			{
				mActivity.unregisterReceiver(mHandleMessageReceiver);
				bRecieverRegistred = false;
			}

			GCMRegistrar.onDestroy(mActivity.getApplicationContext());
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			;
		}
	};

}
