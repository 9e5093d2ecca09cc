/*
 * Bridges the game's native command channel to Google Play Games sign-in, leaderboards and
 * achievements. init reads the GPSEnabled console variable and a persisted skip flag, checks Play
 * Services and builds one GoogleApiClient, which onStart connects and onStop disconnects. Commands
 * arriving in executeCommand start logins or game calls, while onConnected, onConnectionFailed and
 * onActivityResult report outcomes back to native code as CMDSTR broadcasts and CMDRESPONSESTR
 * replies. mResolvingError and GPS_Skipped are shared by these paths to hold back connects while a
 * resolution is pending or after the user declined sign-in.
 */
package com.meldefen.googleplayservicesplugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.meldefen.gamelib.IGameActivity;
import com.meldefen.gamelib.IGameActivityPlugin;
import com.meldefen.gamelib.NativeMethods;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class GooglePlayServicesPlugin extends IGameActivityPlugin implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {
	
	private static final String STATE_RESOLVING_ERROR = "resolving_error";
	/**
	 * Request code handed to the Play Services error dialog in checkPlayServices; onActivityResult
	 * reacts only to REQUEST_RESOLVE_ERROR, so results with this code fall through.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	/**
	 * Set only in init; while false, executeCommand answers "False" to every command and the
	 * lifecycle hooks leave the client untouched.
	 */
	boolean bGPSEnabled = false;
	/**
	 * This code is used by the launched Activity to inform the Actitivty when the user
	 * is finished with it (by backing out of it or what have you).  We use it in
	 * onActivityResult( ).
	 */
	private static final int REQUEST_RESOLVE_ERROR = 1001;
	private static final int REQUEST_CODE_PICK_ACCOUNT = 1002;
	/**
	 * Request code for the leaderboard screen opened by GPS:ShowDashboard.
	 */
	private static final int SHOW_LEADERBOARD_RESULT = 20001;
	/**
	 * A flag storing whether or not our Activity is currently resolving an error
	 * that could occur on connect( ).  This flag solves a lot of edge cases; for
	 * example, if the user gets a ConenctionFailed result after calling connect (like
	 * SIGN_IN_REQUIRED), and then re-calls connect(), this flag ensures we don't
	 * launch two simultaneous Intents for results.
	 * 
	 */
	private boolean mResolvingError = false;
	/**
	 * Represents the object that will perform communication with Google Services.
	 * 
	 */
	GoogleApiClient mGoogleApiClient = null;
	/**
	 * Static so the anonymous Runnables and the AsyncTask can reach the activity; each init call
	 * replaces it.
	 */
	static IGameActivity mActivity;
	/**
	 * Native response handle from the latest GPS:Login or GPS:TryLogin; when non-empty, outcomes
	 * are also sent as CMDRESPONSESTR#handle#result besides the CMDSTR broadcast.
	 */
	String login_responce;
	
	/**
	 * When true, onConnected fetches account name, ID, token and display name in the background
	 * before reporting success; when false, success is reported at once with an empty payload.
	 */
	public static boolean bLoadUserInfo = true;
	/**
	 * Zero allows automatic sign-in; nonzero after the user cancels or fails a resolution, reset
	 * to zero on a successful connect and persisted as "GPS.Skipped" in the GPSOptions preferences
	 * so it survives restarts.
	 */
	public static int GPS_Skipped = 0;
	
	/**
	 * With bShowDialog false, returns true on SUCCESS or on a user-recoverable error, so the
	 * client is still built and a later connect failure can be resolved; with it true, a
	 * recoverable error shows the dialog and returns false. Unrecoverable codes only log and
	 * return false.
	 */
	private boolean checkPlayServices(boolean bShowDialog) {
	    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);
	    boolean bRes = false;
	    // A missing Play Services install returns false here without a dialog, before it can reach
	    // the recoverable branch below.
	    if (resultCode == ConnectionResult.SERVICE_MISSING && !bShowDialog) 
	    	return false;
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
            	if (bShowDialog)
            		GooglePlayServicesUtil.getErrorDialog(resultCode, mActivity, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            	else
            		bRes = true;
            } else {
                Log.i("GooglePlayServicesPlugin", "This device is not supported.");
            }
        } else
        	bRes = true;            
	    return bRes;
	}
	
	@Override
	public
	void init(IGameActivity activity)
	{
		mActivity = activity;
		
		SharedPreferences prefs = activity.getSharedPreferences("GPSOptions", Context.MODE_PRIVATE);
        // Restores the persisted skip flag, defaulting to the current static value, so a user who
        // declined sign-in earlier is not prompted again on launch.
        GPS_Skipped = prefs.getInt("GPS.Skipped", GPS_Skipped);
		// Only the exact string "1" enables the plugin; any other answer leaves bGPSEnabled false.
		String cmd = NativeMethods.executeCommand("getCVar GPSEnabled", null);
		
		if (cmd.compareTo("1") == 0)
        {
			bGPSEnabled = checkPlayServices(false);
            if (bGPSEnabled) {
                    try {
                            bGPSEnabled = true;
                            // The client is built once and reused if init runs again, requesting
                            // the Plus login and Games scopes with this object as both callback
                            // listeners.
                            if (mGoogleApiClient == null)
                            	mGoogleApiClient = new GoogleApiClient.Builder(activity).addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN).addApi(Games.API).addScope(Games.SCOPE_GAMES).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
                            // Restores the resolving flag across activity recreation so onStart
                            // does not connect again while a resolution screen from before is
                            // still open.
                            mResolvingError = mActivity.savedInstanceState != null && mActivity.savedInstanceState.getBoolean(STATE_RESOLVING_ERROR, false);
                    } catch (UnsupportedOperationException e) {
                            bGPSEnabled = false;
                    }
            }
        }
	}
	
    private void showErrorDialog(int errorCode) {
    }

    /**
     * Clearing the flag lets the next onStart or GPS:Login connect again.
     */
    public void onDialogDismissed() {
            this.mResolvingError = false;
    }
	
	
	public
	void onStart() {
		// A nonzero GPS_Skipped also blocks this automatic connect; only GPS:Login bypasses it.
		super.onStart();
        /** If our Activity is currently resolving an error, suppress the connect( ) call
        * because we're likely in process of sending the Pending Intent for resolution.
        */
		if (bGPSEnabled && mGoogleApiClient != null && !mResolvingError && GPS_Skipped == 0)
			 mGoogleApiClient.connect( );
	}
	
	
	public
	void onStop() {
		// Disconnecting before super.onStop pairs with the connect in onStart, so the client is
		// only connected while the activity is visible.
		if (bGPSEnabled) 
				if(mGoogleApiClient != null)
					mGoogleApiClient.disconnect( );
		super.onStop();
	}
	
	public void AlertInAppStatus(){
		// Dialogs must be built on the UI thread, so the alert is posted there; its OK button only
		// dismisses it.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
			   AlertDialog.Builder alertDialog = new AlertDialog.Builder(IGameActivity.s_activity);
			    alertDialog.setPositiveButton(
			    mActivity.getResources().getString(R.string.id_Ok),
			    new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {
			        }
			    });
			    alertDialog.setMessage(mActivity.getResources().getString(R.string.i_inappproblem));
			    alertDialog.show();
			}});
	}
	
	/**
	 * Commands are matched by prefix in the order below. Only GPS:IsLogged and GPS:isEnabled
	 * return a real "True"/"False"; the others return "false", and login outcomes arrive later
	 * through the connection callbacks.
	 */
	public
	String executeCommand(String command, String responcehandle)
	{
		if (!bGPSEnabled)
			return "False";
		
		if(command.startsWith("GPS:IsLogged")){
      		return (mGoogleApiClient != null && mGoogleApiClient.isConnected())?"True":"False"; 
      	}
        else if (command.startsWith("GPS:Login")) {
        	// The handle is stored before connecting so onConnected or onActivityResult can answer
        	// it. This branch ignores GPS_Skipped, giving the user an explicit way back after
        	// declining.
        	login_responce = responcehandle;
          	if(mGoogleApiClient != null && !mResolvingError){
          		if (!mGoogleApiClient.isConnected() )
          			mGoogleApiClient.connect( );
          	}
        }
        else if (command.startsWith("GPS:TryLogin")) {
        	// When skipped, TryLogin does nothing at all, not even storing the handle, so no reply
        	// is ever sent for it.
        	if (GPS_Skipped == 0) {
        		login_responce = responcehandle;
	          	if(mGoogleApiClient != null && !mResolvingError){
	          		if (!mGoogleApiClient.isConnected() )
	          			mGoogleApiClient.connect( );
	          	}
	        }
        }
    	else if (command.startsWith("GPS:isEnabled"))
      	{
      		return bGPSEnabled?"True":"False"; 
      	}
      	else if (command.startsWith("GPS:ShowDashboard"))
      	{
      		if(mGoogleApiClient == null) 
			{
      			return "false";
			}
      		else if(!mResolvingError && mGoogleApiClient.isConnected()){
      			// startActivityForResult has to run on the UI thread; the intent shows the list of
      			// all leaderboards.
      			mActivity.runOnUiThread(new Runnable() {
      				public void run() {
      					mActivity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient), SHOW_LEADERBOARD_RESULT);
      				}
      			});
			}
      	}
      	else if (command.startsWith("GPS:reportScoreboard"))
      	{
      		if(mGoogleApiClient == null)
			{
				return "false";
			}
      		else if(!mResolvingError && mGoogleApiClient.isConnected()){
      			// Expects "GPS:reportScoreboard:<id>:<score>", e.g.
      			// "GPS:reportScoreboard:LB1:1500" gives tokens[2]="LB1" and score 1500. A missing
      			// field throws ArrayIndexOutOfBoundsException and a non-numeric score
      			// NumberFormatException, both to the caller.
      			String[] tokens = command.split(":");
      			long score = Long.parseLong(tokens[3]);
      			Games.Leaderboards.submitScore(mGoogleApiClient, tokens[2], score);
			}
		}
      	else if (command.startsWith("GPS:reportAchievement"))
      	{
      		if(mGoogleApiClient != null && !mResolvingError && mGoogleApiClient.isConnected()){
	            String[] tokens = command.split(":");
	            // The value is parsed as a float and truncated to whole steps, e.g.
	            // "GPS:reportAchievement:ACH:3.7" sets 3 steps on ACH.
	            Float achievement = Float.parseFloat(tokens[3]);
	            Games.Achievements.setSteps(mGoogleApiClient, tokens[2], achievement.intValue());
			}
      	}
      	else if (command.startsWith("GPS:resetAchievements"))
      	{
			if(mGoogleApiClient != null && !mResolvingError) {
			}
      	}
		
		return "false";
	}
	
	
	public
	void onDestroy() {
		super.onDestroy();		
	}
	
	public
	void onResume() {
		super.onResume();		
	}
	
	public
	void onPause() {
		super.onPause();		
	}
	
	@Override
	public
	void onActivityResult(IGameActivity activity, int request_code, int response_code, Intent data){
	        // Only results of the resolution started in onConnectionFailed are handled; the flag
	        // is cleared first so any later connect is no longer suppressed.
	        if (mGoogleApiClient != null && request_code == REQUEST_RESOLVE_ERROR) {
	                //After the user resolves a GPS issue, we are returned here...
	                this.mResolvingError = false;
	                if (response_code == Activity.RESULT_OK) {
	                        // Skipping connect while one is already in progress avoids a duplicate
	                        // connect request.
	                        if (!mGoogleApiClient.isConnecting( ) && !mGoogleApiClient.isConnected( )) {
	                                mGoogleApiClient.connect( );
	                        }
	                } else if (response_code == Activity.RESULT_CANCELED) {
	                        // The user clicked cancel, so "gracefully" fail...
	                		
	                        if (login_responce!=null && login_responce.length()>0){
		                        String resBuffer = "GPS.LoginCanceled";
		                        NativeMethods.executeCommand("CMDRESPONSESTR#" + login_responce + "#" + resBuffer, null);
	                        }
	                        // Besides answering the pending handle, the cancel is broadcast and
	                        // logged as an analytics event; GPS_Skipped is then persisted so
	                        // onStart and TryLogin stop auto sign-in until a later successful
	                        // connect.
	                        NativeMethods.executeCommand("CMDSTR#GPS.LoginCanceled", null);
	                	NativeMethods.executeCommand("CMDSTR#ANALYTICS_EVENT:" + "GPS_Login_Canceled", null);
	                	SharedPreferences settings = activity.getSharedPreferences("GPSOptions", Context.MODE_PRIVATE);
	                	SharedPreferences.Editor editor = settings.edit();
	                    GPS_Skipped = 1;
	                	editor.putInt("GPS.Skipped", GPS_Skipped);
	                    editor.commit();
	                } else {
	                		// Any other result is treated as a failure: reported the same way as a
	                		// cancel and also marking sign-in as skipped.
	                		if (login_responce!=null && login_responce.length()>0){
		                        String resBuffer = "GPS.LoginFailed";
		                        NativeMethods.executeCommand("CMDRESPONSESTR#" + login_responce + "#" + resBuffer, null);
	                		}
	                		NativeMethods.executeCommand("CMDSTR#GPS.LoginFailed", null);
	                	NativeMethods.executeCommand("CMDSTR#ANALYTICS_EVENT:" + "GPS_Login_Failed", null);
	                	SharedPreferences settings = activity.getSharedPreferences("GPSOptions", Context.MODE_PRIVATE);
	                	SharedPreferences.Editor editor = settings.edit();
	                    GPS_Skipped = 2;
	                	editor.putInt("GPS.Skipped", 1);
	                    editor.commit();
	                    
	                }
	        }
	}
	
	@Override
	public
	void onSaveInstanceState(Bundle outState) {
	        super.onSaveInstanceState(outState);
	        // Saved here and read back in init, pairing with the restore of mResolvingError there.
	        outState.putBoolean(STATE_RESOLVING_ERROR, mResolvingError);
	}
	
	
	@Override //ConnectionCallbacks
	public void onConnected(Bundle connectionHint) {
		if (mGoogleApiClient != null && !mResolvingError)
			if ( mGoogleApiClient.isConnected())
			{
				SharedPreferences settings = mActivity.getSharedPreferences("GPSOptions", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
                // A successful connect clears the skip flag, re-enabling automatic sign-in on
                // later starts.
                GPS_Skipped = 0;
				editor.putInt("GPS.Skipped", GPS_Skipped);
                editor.commit();
				
				if (bLoadUserInfo){
					// GoogleAuthUtil calls block on the network and must not run on the main
					// thread, so user details are gathered in doInBackground and reported from
					// onPostExecute.
					AsyncTask<Void, Void, String> task = new AsyncTask<Void,Void,String>() {
				        String accountToken;
				        String accountID;
				        String accountName;
				        Person currentPerson;
					    @Override
					    protected String doInBackground(Void... params) {
					        accountName = Plus.AccountApi.getAccountName( mGoogleApiClient);

					        accountID = null;
					        // Any auth or I/O failure only prints a trace, leaving accountID null;
					        // the token is then never requested and both end up as the text "null"
					        // in the message.
					        try {
					            accountID = GoogleAuthUtil.getAccountId(mActivity, accountName);
					        } catch (GoogleAuthException e) {
					            e.printStackTrace();
					        } catch (IOException e) {
					            e.printStackTrace();
					        }


					        if (accountID != null) {
					            String scope = "oauth2:https://www.googleapis.com/auth/plus.login";
					            try {
					                accountToken = GoogleAuthUtil.getToken(mActivity, accountName, scope);
					            } catch (UserRecoverableAuthException e) {
					                e.printStackTrace();
					            } catch (IOException e) {
					                e.printStackTrace();
					            } catch (GoogleAuthException e) {
					                e.printStackTrace();
					            }
					        }


					        if (Plus.PeopleApi.getCurrentPerson( mGoogleApiClient ) != null) {
					            currentPerson = Plus.PeopleApi.getCurrentPerson( mGoogleApiClient );
					        }
					        
					        return accountToken;
					    }

					    @Override
					    protected void onPostExecute(String token) {
					    	String username64 = null;
					    	String email64 = null;
					    	byte[] data = null;
					    	try {
								// A null person or display name becomes a single space so there is
								// always something to encode; Base64 also keeps colons in names
								// from splitting the message fields.
								data = ((currentPerson == null || currentPerson.getDisplayName() == null)?" ":currentPerson.getDisplayName()).getBytes("UTF-8");
							} catch (UnsupportedEncodingException e1) {
								e1.printStackTrace();
							}
					        username64 = Base64.encodeToString(data, Base64.DEFAULT);
					    	
					        try {
								data = ((accountName == null)?" ":accountName).getBytes("UTF-8");
							} catch (UnsupportedEncodingException e1) {
								e1.printStackTrace();
							}
					        email64 = Base64.encodeToString(data, Base64.DEFAULT);
					        
					        // Fields are colon-separated, e.g.
					        // "GPS.LoginSuccess:<id>:<token>:<email64>:<name64>"; Base64.DEFAULT
					        // ends each encoding with a newline, which is carried into the
					        // message.
					        String resBuffer = "GPS.LoginSuccess:" + accountID + ":" + accountToken + ":" + email64 + ":" + username64;
						    if (login_responce != null)
                            if (login_responce!=null && login_responce.length()>0){
		                        NativeMethods.executeCommand("CMDRESPONSESTR#" + login_responce + "#" + resBuffer, null);
	                        }
					        NativeMethods.executeCommand("CMDSTR#" + resBuffer, null);
					    }
					};
					task.execute();
				}
				else {
					// Without user info the success message carries nothing after the colon.
					String resBuffer = "GPS.LoginSuccess:";
                    if (login_responce != null)
                          if (login_responce!=null && login_responce.length()>0){
		                        NativeMethods.executeCommand("CMDRESPONSESTR#" + login_responce + "#" + resBuffer, null);
	                        }
                        NativeMethods.executeCommand("CMDSTR#" + resBuffer, null);
				}
			}
	}
	
	@Override //ConnectionCallbacks
	public void onConnectionSuspended(int cause) {
	}
	
	@Override //OnConnectionFailedListener
	public void onConnectionFailed(ConnectionResult result) {
	        // Setting mResolvingError before launching the resolution means a second failure
	        // callback arriving meanwhile cannot start a second resolution intent. While it stays
	        // true, the connect calls in onStart and executeCommand are skipped until
	        // onDialogDismissed, a REQUEST_RESOLVE_ERROR result or a failed launch clears it.
	        if( !mResolvingError) {
	                if (result.hasResolution()) {
	                        try {
	                                mResolvingError = true;
	                                result.startResolutionForResult(mActivity, REQUEST_RESOLVE_ERROR);
	                        } catch (IntentSender.SendIntentException e) {
	                                // There was an error with the resolution intent.  Try again...
	                                mResolvingError = false;
	                                // Retrying straight away means a repeated failure arrives back
	                                // in this method, where a resolution can be attempted again.
	                                mGoogleApiClient.connect( );
	                        }
	                } else {
	                        showErrorDialog(result.getErrorCode( ));
	                        mResolvingError = true;
	                }
	        }
	}
}
