/*
 * register and unregister both build a URL-encoded form and send it through post. Only a 200
 * answer changes local state: GCMRegistrar's registered-on-server flag and the REGISTERED_CLIENTID
 * entry in the GCM preferences. On any failure nothing local changes and the caller gets false.
 */
package com.meldefen.googleplaygcmplugin;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import com.google.android.gcm.GCMRegistrar;

/**
 * Talks to the game's push server: posts a GCM registration id there (with the engine's client
 * id) or takes it back.
 */
public final class ServerUtilities {

	private static final String TAG = "GCMServerUtilities";

	/** Registers the device on the server; true when the server took it. */
	static boolean register(Context context, String regId, String serverUrl, String clientId) {
		// Both values are encoded, so an id containing & or = cannot split the form fields.
		String body = "regId=" + encode(regId) + "&clientId=" + encode(clientId);
		if (!post(serverUrl + "/register", body)) {
			return false;
		}
		GCMRegistrar.setRegisteredOnServer(context, true);
		// Written only after the server answered 200, so the stored client id is the one the
		// server accepted.
		context.getSharedPreferences("GCM", Context.MODE_PRIVATE).edit().putString("REGISTERED_CLIENTID", clientId).commit();
		return true;
	}

	/** Takes the device off the server; true when the server took it. */
	static boolean unregister(Context context, String regId, String serverUrl) {
		if (!post(serverUrl + "/unregister", "regId=" + encode(regId))) {
			return false;
		}
		GCMRegistrar.setRegisteredOnServer(context, false);
		context.getSharedPreferences("GCM", Context.MODE_PRIVATE).edit().remove("REGISTERED_CLIENTID").commit();
		return true;
	}

	/**
	 * UTF-8 is a charset every Java platform must support, so this catch is not reached; it
	 * rethrows unchecked to satisfy the compiler.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Posts the form body to url; true when the server answers 200. */
	private static boolean post(String url, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			byte[] bytes = body.getBytes("UTF-8");
			// Fixed-length mode sends a Content-Length of the UTF-8 byte count, not the character
			// count, and streams the body without chunking.
			conn.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			out.close();
			int status = conn.getResponseCode();
			// Any status other than 200, even another 2xx such as 204, counts as failure.
			if (status != 200) {
				Log.e(TAG, "Post to " + url + " failed with " + status);
			}
			return status == 200;
		} catch (IOException e) {
			Log.e(TAG, "Post to " + url + " failed", e);
			return false;
		} finally {
			// Runs on every path, whether success, bad status or IOException, and releases the
			// connection.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
