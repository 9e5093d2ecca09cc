// Stand-in for Facebook SDK 3's com.facebook.widget.WebDialog: a feed or requests dialog that shows
// and completes with the user's answer, given through WebDialog.complete.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog extends Dialog {
	/** The dialog showing now, which complete answers. */
	public static WebDialog shown;

	public final String action;
	public final Bundle parameters;
	final OnCompleteListener listener;

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class Builder {
		final Context context;
		final String action;
		final Bundle parameters;
		OnCompleteListener listener;

		Builder(Context context, String action, Bundle parameters) {
			this.context = context;
			this.action = action;
			this.parameters = parameters;
		}

		public Builder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, action, parameters, listener);
		}
	}

	public static class FeedDialogBuilder extends Builder {
		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			// The session is ignored; the SDK's builder throws FacebookException for a session
			// that is not open.
			super(context, "feed", parameters);
		}
	}

	public static class RequestsDialogBuilder extends Builder {
		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
			super(context, "apprequests", parameters);
		}
	}

	WebDialog(Context context, String action, Bundle parameters, OnCompleteListener listener) {
		super(context);
		this.action = action;
		this.parameters = parameters;
		this.listener = listener;
		setTitle(action);
	}

	/**
	 * Dismissing the dialog any other way, such as Back, calls no listener, unlike the SDK, which
	 * reports a FacebookOperationCanceledException.
	 */
	@Override
	public void show() {
		super.show();
		shown = this;
	}

	/** The user's answer to the dialog showing: the values it returns, or the error it ends with. */
	public static void complete(final Bundle values, final FacebookException error) {
		final WebDialog dialog = shown;
		shown = null;
		dialog.dismiss();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				dialog.listener.onComplete(values, error);
			}
		});
	}
}
