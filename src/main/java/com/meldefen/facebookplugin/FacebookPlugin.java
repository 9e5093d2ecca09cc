/*
 * Bridges a game's native command channel to the Facebook Android SDK: it opens and restores a
 * login session, shows feed-post and app-request dialogs, fetches profile pictures and keeps a
 * token-refresh timestamp. The native side calls executeCommand with text commands plus an
 * optional response id, and every result travels back through NativeMethods.executeCommand as
 * "CMDRESPONSESTR#id#text" for the caller that supplied the id, or "CMDSTR#text" as a broadcast.
 * Login completion arrives asynchronously in call, which hands the open session to
 * processOpenSession on the UI thread. A post or invite requested while logged out is parked in
 * fields, a login is started, and processOpenSession replays the parked command once the session
 * opens.
 */
package com.meldefen.facebookplugin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;

import com.meldefen.gamelib.IGameActivity;
import com.meldefen.gamelib.IGameActivityPlugin;
import com.meldefen.gamelib.NativeMethods;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.concurrent.RejectedExecutionException;

/**
 * Registered as the Session.StatusCallback for every open request it issues, so all session state
 * changes funnel into call.
 */
public class FacebookPlugin extends IGameActivityPlugin implements Session.StatusCallback {
	IGameActivity s_activity;
	boolean bPostAfterLogin = false;
	boolean bInviteAfterLogin = false;
	String fbpost_afterlogin;
	String fbinvite_afterlogin;
	String fbpost_responce;
	String fblogin_responce;
	String s_appID = "";
	/**
	 * 45 days in seconds: 60*60*24*45 = 3,888,000.
	 */
	long ETIN = 60*60*24*45; //45days
	/**
	 * Wall-clock milliseconds of the last token-refresh attempt, persisted as a string in the
	 * "FacebookPlugin" preferences so the interval survives restarts.
	 */
	long lastETIN = 0;
	/**
	 * Set by the constructor, so it holds the most recently constructed plugin; processOpenSession
	 * replays parked commands through it.
	 */
	public static FacebookPlugin plugin_instance = null;
	
	public FacebookPlugin() {
		plugin_instance = this;
	}
	
	@Override
	public void OnCreateLayout(IGameActivity activity) {
		s_activity = activity;
		// An empty app ID makes the isEnabled command report False.
		s_appID = NativeMethods.executeCommand("getCVar FacebookPlugin.AppID",null);
		final Session session = new Session.Builder(activity.getBaseContext())
		.setApplicationId(s_appID)
		.build();
		
		// The remaining methods fetch the session through Session.getActiveSession and mostly
		// dereference it without a null check, so OnCreateLayout must run before them.
		Session.setActiveSession(session);
		
		SharedPreferences settings = s_activity.getSharedPreferences("FacebookPlugin", Context.MODE_PRIVATE);
		// A missing key yields "0", which makes the first refresh check fire.
		lastETIN = Long.parseLong(settings.getString("FacebookPlugin.LASTETIN","0"));
		
		// CREATED_TOKEN_LOADED means a cached token from an earlier login was found, so the
		// session can be reopened without showing the login UI.
		if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
			session.openForRead(new Session.OpenRequest(activity).setCallback(this));
			//renew the token if period of ETIN has passed since last update
			extendTokenIfNeeded();
		}
	}

	/**
	 * Runs after the session opens. It fetches the user only when a login response id is waiting,
	 * and separately replays at most one parked command, post taking precedence over invite.
	 */
	public void processOpenSession(final Session session){
		// A login started by autologin passes a null response id, so in that case no user request
		// is made and only the parked command runs.
		if ( session != null && fblogin_responce != null && fblogin_responce.length() != 0) {
			Request meRequest = Request.newMeRequest(session,
					new Request.GraphUserCallback() {

						@Override
						public void onCompleted(GraphUser user, Response response) {
							FacebookRequestError error = response.getError();
							if (error != null) {
								NativeMethods.executeCommand("CMDRESPONSESTR#"+fblogin_responce+"#FacebookPlugin.LoginFailed", null);
							} else if (session == Session.getActiveSession()) {
								
								String name = user.getFirstName();
								byte[] data = null;
								try {
									data = name.getBytes("UTF-8");
								} catch (UnsupportedEncodingException e1) {
									e1.printStackTrace();
								}
								// Base64 keeps the first name free of the ':' separators used in
								// the reply.
								name = Base64.encodeToString (data, Base64.DEFAULT);

								// Reply layout: LoginSuccess:<user id>:<access token>:<expiry in
								// epoch ms>:<base64 first name>; the broadcast below carries the
								// same fields.
								String resBuffer = "FacebookPlugin.LoginSuccess:"
										+ user.getId() +":"+ session.getAccessToken() +":" + session.getExpirationDate().getTime() + ":" + name;
								NativeMethods.executeCommand("CMDRESPONSESTR#"+fblogin_responce+"#"+resBuffer, null);
								
								String resBufferCMDStr = "FacebookPlugin.Result.Login:Success:"
										+ user.getId() + ":"  + session.getAccessToken() +":" + session.getExpirationDate().getTime() + ":" + name ;
								
								NativeMethods.executeCommand("CMDSTR#"+resBufferCMDStr, null);
							}
						}
					});

			meRequest.executeAsync();
		}
		if (session != null && bPostAfterLogin) {
			// Flags and stored commands are cleared before replaying, so the replayed command,
			// which resets them again, cannot loop.
			bPostAfterLogin = false;
			String cmd = fbpost_afterlogin;
			fbpost_afterlogin = "";
			plugin_instance.executeCommand(cmd,fbpost_responce);
			
		}else if (session != null && bInviteAfterLogin) {
			bInviteAfterLogin = false;
			String cmd = fbinvite_afterlogin;
			fbinvite_afterlogin = "";
			plugin_instance.executeCommand(cmd, fblogin_responce);
			
		}
	}
	// Callback function executed as soon as an opening session
	@Override
	public void call(final Session session, SessionState state, Exception exception) {
		
		// Any state that is not open and carries no exception, such as an intermediate opening
		// state, is ignored.
		if (session != null && session.isOpened() ) {
			s_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					processOpenSession(session);
					
				}
			});
		} else {
			if (exception != null) {
					// A failed login discards any parked post or invite, so they never run later.
					fbpost_afterlogin = "";
					bPostAfterLogin = false;
					fbinvite_afterlogin = "";
					bInviteAfterLogin = false;
					if (fblogin_responce == null )
						fblogin_responce = "0";
					NativeMethods.executeCommand("CMDRESPONSESTR#"+fblogin_responce+"#FacebookPlugin.LoginFailed", null);
			}
		}
		
	}

	/**
	 * Session lifecycle helper functions.
	 */
	@Override
	public void onStart() {
		// Adding here and removing in onStop keeps state callbacks limited to the time the
		// activity is started.
		Session.getActiveSession().addCallback(this);
	}

	@Override
	public void onStop() {
		Session.getActiveSession().removeCallback(this);
	}
	
	@Override
	public void onActivityResult(IGameActivity activity,int requestCode, int resultCode, Intent data) { 
		// Forwards the result of the login activity so the SDK can finish opening the session and
		// invoke call.
		Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, data); 
	} 

	@Override
	public void onSaveInstanceState(Bundle outState) {
		try
		{
			super.onSaveInstanceState(outState);
			Session session = Session.getActiveSession();
			// Storing the session in the bundle lets the SDK restore it if the activity is
			// recreated; any exception here is swallowed.
			Session.saveSession(session, outState);
		}
		catch(Exception e)
		{
			
		}
	}

	@Override
	public void handleActivityMessage() {

	}

	public boolean isLogged()
	{
		// Assumes OnCreateLayout has already installed an active session; a null here would throw.
		Session session = Session.getActiveSession();
		
			return session.isOpened();
	}
	
	//Helper functions to raise callback events
	public void postCanceled()
	{
		// fbpost_responce must be non-null here; it is set from the caller's response id when a
		// post starts.
		if (fbpost_responce.length() > 0)
			NativeMethods.executeCommand("CMDRESPONSESTR#"+fbpost_responce+"#FACEBOOK_POST_FALSE", null);
		NativeMethods.executeCommand("CMDSTR#FacebookPlugin.Post:Canceled", null);
		
		NativeMethods.executeCommand("CMDSTR#ANALYTICS_EVENT:fb_post_canceled", null);			
		
	}
	
	public void postFailed()
	{
		if (fbpost_responce.length() > 0)
			NativeMethods.executeCommand("CMDRESPONSESTR#"+fbpost_responce+"#FACEBOOK_POST_FALSE", null);
		NativeMethods.executeCommand("CMDSTR#FacebookPlugin.Post:Failed", null);
		
		NativeMethods.executeCommand("CMDSTR#ANALYTICS_EVENT:fb_post_failed", null);			
		
	}
	
	public void postSuccess(String pId)
	{
		if (fbpost_responce.length() > 0)
			NativeMethods.executeCommand("CMDRESPONSESTR#"+fbpost_responce+"#FACEBOOK_POST_TRUE", null);
		NativeMethods.executeCommand("CMDSTR#FacebookPlugin.Post:Success:" + pId, null);
		
		NativeMethods.executeCommand("CMDSTR#ANALYTICS_EVENT:fb_post_ok", null);
	}
	
	// It is necessary to renew the FACEBOOK Access Token (ETIN)
	void extendTokenIfNeeded()
	{
		// The result is parsed as a number of seconds, since it is multiplied by 1000 before being
		// compared with millisecond timestamps; non-numeric text makes Long.parseLong throw.
		String etinInterval = NativeMethods.executeCommand("getCVar FacebookPlugin.ETIN_interval 1000000",null);
		long etin_interval = Long.parseLong(etinInterval);
		Date now = new Date();
		// Example: with an interval of 86400 the check passes once 86,400,000 ms have elapsed
		// since lastETIN.
		if (now.getTime() > lastETIN + (1000 * etin_interval)){
			// The timestamp is saved before the request is sent, so a failed request still waits a
			// full interval before the next attempt.
			lastETIN = now.getTime();
			SharedPreferences settings = s_activity.getSharedPreferences("FacebookPlugin", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
		      editor.putString("FacebookPlugin.LASTETIN", Long.toString(lastETIN));
		      // commit writes synchronously, so the timestamp is on disk before any request is
		      // issued.
		      editor.commit();
			// Request to renew token with a valid session
			Session session = Session.getActiveSession();
			if (session != null && session.isOpened() ) {
				// The renewal is just a Graph "me" request on the open session; its outcome is
				// reported only as an analytics event.
				Request meRequest = Request.newMeRequest(session,
						new Request.GraphUserCallback() {

							@Override
							public void onCompleted(GraphUser user, Response response) {
								FacebookRequestError error = response.getError();
								if (error != null) {
									NativeMethods.executeCommand("CMDSTR#ANALYTICS_EVENT:fb_error_etin", null);
								} else if (Session.getActiveSession() != null) {

									NativeMethods.executeCommand("CMDSTR#ANALYTICS_EVENT:fb_etin_ok", null);
								}else{
									NativeMethods.executeCommand("CMDSTR#ANALYTICS_EVENT:fb_error_etin", null);
								}
							}
						});
				meRequest.executeAsync();
			}
		}
		
	}
	
	@Override
	public String executeCommand(String command, String responce)
	{
		// Commands are matched by prefix in this order, so a longer command that shares a prefix
		// with an earlier branch is caught by that earlier branch.
		if (command.startsWith("FacebookPlugin.Login")) {
			
			// Kept so processOpenSession and call know which caller to answer once login
			// completes.
			fblogin_responce = responce;
			final FacebookPlugin plugin = this;
			s_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Session session = Session.getActiveSession();
					if (!session.isOpened() && !session.isClosed()) {
								//open session (user will add Facebook credentials)
						    	session.openForRead(new Session.OpenRequest(s_activity)
								.setCallback(plugin));
					} else if (session.isClosed()) {
						
						// A closed session is not reused; a fresh one is built with the same
						// application id and made active before opening.
						Session newsession = new Session.Builder(s_activity.getBaseContext())
						.setApplicationId(session.getApplicationId())
						.build();
						
						Session.setActiveSession(newsession);
						
						newsession.openForRead(new Session.OpenRequest(s_activity)
						.setCallback(plugin));
					}
					else {
							// we have an open session, use it to fetch the user
						processOpenSession(session);
					}
					
				}
				
			});
		
			
		// "True" only means the login was queued on the UI thread; the real outcome arrives later
		// via the response id.
		return "True";
			
		}else if (command.startsWith("FacebookPlugin.Logoff")) {
			Session session = Session.getActiveSession();
			if (!session.isClosed())
				session.closeAndClearTokenInformation();
			return "True";
		}else if (command.startsWith("FacebookPlugin.isEnabled")) {
			if (s_appID.length() > 0 )
				return "True";
			else
				return "False";
			
			
		}else if (command.startsWith("FacebookPlugin.isLogged")) {
			if (isLogged())
				return "True";
			else 
				return "False";
			
			
		}else if (command.startsWith("FacebookPlugin.GetToken")) {
			Session session = Session.getActiveSession();
			
			if (session != null && session.isOpened() ){
				extendTokenIfNeeded();
				// Token retrieval also triggers the interval-based refresh check.
				return session.getAccessToken();
			}else {
				return "";
			}
			
		}else if (command.startsWith("FacebookPlugin.extendAccessTokenIfNeeded")) {
			extendTokenIfNeeded();
			return "";
		}else if(command.startsWith("FacebookPlugin.CacheProfilePicture:"))
		{
			// Expected form: CacheProfilePicture:<user id>:<x>:<width>:<height>; the whole token
			// array is handed to ImageDownloaderTask, and any other token count silently does
			// nothing.
			final String[] tokens = command.split(":");
			if (tokens.length == 5)
			{
				final String curRes = responce;
				final String resourceAddress = "https://graph.facebook.com/v2.2/"+tokens[1]+"/picture?width="+tokens[3]+"&height="+tokens[4];
				try
				{
				// Errors from creating or starting the download are caught and ignored both inside
				// and around the posted Runnable, and the command still returns "True".
				s_activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try{
							ImageDownloaderTask task = new ImageDownloaderTask(tokens, curRes);
							
							task.execute(new String[] { resourceAddress });
						}
						catch (RejectedExecutionException e)
						{

						}
						catch (java.lang.ExceptionInInitializerError e)
						{
							
						}
						catch(java.lang.NoClassDefFoundError e)
						{
							
						}
					}
			    });
				}
				catch (RejectedExecutionException e)
				{

				}
				catch (java.lang.ExceptionInInitializerError e)
				{
					
				}
				catch(java.lang.NoClassDefFoundError e)
				{
					
				}
			}
			return "True";
		}else if (command.startsWith("FacebookPlugin.InviteFriends:")) {
			// Any earlier parked invite is dropped, so only the newest invite request can be
			// replayed after login.
			fbinvite_afterlogin = "";
			bInviteAfterLogin = false;
			fblogin_responce = responce;
			if (isLogged()) {
				//parse text after ":"
				String [] tokens = command.split(":");
				final Bundle params = new Bundle();
				if (tokens.length > 1 && tokens[1].length() > 0) {
					String message;
					try {
						message = new String(tokens[1].getBytes(),"UTF-8");
						params.putString("message", message);
					} catch (UnsupportedEncodingException e) {

						e.printStackTrace();
					}
					
				}
				if (tokens.length > 2 && tokens[2].length() > 0 && tokens[2] != "null") {
					String title;
					try {
						title = new String(tokens[2].getBytes(),"UTF-8");
						if (title.compareTo("null") != 0)
							params.putString("title", title);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
					
				}
				if (tokens.length > 3) {
					String data = tokens[3].trim();
					// The check keeps a trailing "autologin true" flag in the third field from
					// being sent as excluded ids; the field is otherwise sent as a bracketed list,
					// e.g. "1,2" becomes "[1,2]".
					if (tokens[3].length() > 0 && !data.contains("autologin")) {
						params.putString("exclude_ids", "[" + tokens[3] + "]");
					}
				}
				
				s_activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						WebDialog requestsDialog = (
								new WebDialog.RequestsDialogBuilder(s_activity, Session.getActiveSession(), params))
								.setOnCompleteListener(new WebDialog.OnCompleteListener() {

									@Override
									public void onComplete(Bundle values,
											FacebookException error) {
										if (error != null) {
											if (error instanceof FacebookOperationCanceledException) {
												//do cancelled post function  similar to postCanceled()
												NativeMethods.executeCommand("CMDSTR#FacebookPlugin.Result.InviteFriends:Canceled", null);
												NativeMethods.executeCommand("CMDSTR#ANALYTICS_EVENT:fb_invite_canceled", null);
												
											} else {
												//handle other errors  similar to postFailed()
												NativeMethods.executeCommand("CMDSTR#FacebookPlugin.Result.InviteFriends:Error", null);
												NativeMethods.executeCommand("CMDSTR#ANALYTICS_EVENT:fb_invite_error", null);	
												
												
											}
										} else {
											String res = "FacebookPlugin.Result.InviteFriends:Success:";
									        // Recipients come back as to[0], to[1], and so on; the
									        // last-byte test skips the comma before the first id,
									        // so ids 111 and 222 give "...Success:111,222".
									        for (int i = 0; values.containsKey("to[" + i + "]"); i++) {
									    	      	if (res.getBytes()[res.getBytes().length-1] != ':')
									    	      		res += ",";
									    	        res += values.getString("to[" + i + "]");
									        }
									        NativeMethods.executeCommand("CMDSTR#"+res, null);
									        
									        NativeMethods.executeCommand("CMDSTR#ANALYTICS_EVENT:fb_invite_ok", null);
										}
									}

								})
								.build();
								requestsDialog.show();
					}
				});
				
				
				return "True";
			}else{
				// Without the autologin flag a logged-out invite is refused at once.
				if (command.lastIndexOf(":autologin true") != -1) {
					//we want to send the invite after login
					fbinvite_afterlogin = command;
					bInviteAfterLogin = true;
					// The login is started with no response id, and the method then falls through
					// to the final return of "False".
					executeCommand("FacebookPlugin.Login",null);
				}else{
					return "False";
				}
				
				
			}
		}else if(command.startsWith("FacebookPlugin.Post:") && !command.startsWith("FacebookPlugin.Post:Canceled") 
				&& !command.startsWith("FacebookPlugin.Post:Failed") && !command.startsWith("FacebookPlugin.Post:Success")
				){
			fbpost_afterlogin = "";
			bPostAfterLogin = false;
			fbpost_responce = responce;
			if (isLogged()) {
				
					final String cmdFinal = command;
					s_activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Splitting on ':', '.' and ' ' works for values because Base64 text
							// never contains these characters; each keyword (name, caption,
							// description, picture, link) must be followed by its Base64 value as
							// the next token.
							String [] tokens = cmdFinal.split("[:. ]", -1);
							 
							
		
							 // Keywords are matched case-insensitively, and a repeated keyword
							 // overwrites the earlier value.
							 Bundle params = new Bundle();
							
							 for (int n=0;n<tokens.length;n++) 
							 {
								 if (tokens[n].compareToIgnoreCase("description") == 0)
								 {
									byte[] data = Base64.decode(tokens[n+1], Base64.DEFAULT);
									String text = "";
									try {
										text = new String(data, "UTF-8");
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
									params.putString("description", text);
								 }
								 else if (tokens[n].compareToIgnoreCase("caption") == 0)
								 {
									byte[] data = Base64.decode(tokens[n+1], Base64.DEFAULT);
									String text = "";
									try {
										text = new String(data, "UTF-8");
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
									params.putString("caption", text);
								 }
								 else if (tokens[n].compareToIgnoreCase("picture") == 0)
								 {
									byte[] data = Base64.decode(tokens[n+1], Base64.DEFAULT);
									String text = "";
									try {
										text = new String(data, "UTF-8");
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
									params.putString("picture", text);
								 }
								 else if (tokens[n].compareToIgnoreCase("link") == 0)
								 {
									byte[] data = Base64.decode(tokens[n+1], Base64.DEFAULT);
									String text = "";
									try {
										text = new String(data, "UTF-8");
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
									params.putString("link", text);
								 }else if (tokens[n].compareToIgnoreCase("name") == 0)
								 {
									byte[] data = Base64.decode(tokens[n+1], Base64.DEFAULT);
									String text = "";
									try {
										text = new String(data, "UTF-8");
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
									params.putString("name", text);
								 }
							 }
							 
							 WebDialog feedDialog = (
							         new WebDialog.FeedDialogBuilder(s_activity,
							             Session.getActiveSession(),
							             params))
							         .setOnCompleteListener(new WebDialog.OnCompleteListener() {

							             @Override
							             public void onComplete(Bundle values,
							                 FacebookException error) {
							                 if (error == null) {
							                     final String postId = values.getString("post_id");
							                     // The SDK reports a completed post through post_id,
							                     // and its absence means the dialog was closed
							                     // without posting.
							                     if (postId != null) {
							                         // Web dialog was completed and not cancelled, post succeeded.
							                    	 postSuccess(postId);
							                     } else {
							                         // User clicked the Cancel button
							                         postCanceled();
							                     }
							                 } else if (error instanceof FacebookOperationCanceledException) {
							                     // User clicked the "x" button
							                     postCanceled();
							                 } else {
							                     // Generic, ex: network error
							                     postFailed();
							                 }
							             }

							         })
							         .build();
							     feedDialog.show();
						}
					});
				
				
				return "True";
			}
			else {

				// Unlike the invite branch, this looks for "autologin true" without a leading ':',
				// so it matches anywhere in the command text.
				if (command.lastIndexOf("autologin true") != -1) {
					//we want to send post after login
					fbpost_afterlogin = command;
					bPostAfterLogin = true;
					executeCommand("FacebookPlugin.Login",null);
				}else{
					return "False";
				}
			}
		
			
		}
		
		// Reached for unknown commands and after an autologin login has been started.
		return "False";
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
}
