// Stand-in for Facebook SDK 3's com.facebook.Request: the Graph "me" request, answered from the session's login.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {
	final Session session;
	final GraphUserCallback callback;

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	Request(Session session, GraphUserCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	// Answers on the main looper with the user the session logged in as, or an error when the
	// session is not open.
	public void executeAsync() {
		// Returns nothing and makes no network call, unlike the SDK, whose executeAsync returns a
		// RequestAsyncTask.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (session != null && session.isOpened())
					callback.onCompleted(new GraphUser(session.userId, session.firstName), new Response(null));
				else
					callback.onCompleted(null, new Response(new FacebookRequestError("no open session")));
			}
		});
	}
}
