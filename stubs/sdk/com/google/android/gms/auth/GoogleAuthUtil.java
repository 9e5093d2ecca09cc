// Stand-in for Google Play services' com.google.android.gms.auth.GoogleAuthUtil: id and OAuth token of the Google account signed in on the device.
package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleAuthUtil {
	/** A stable numeric id of the account. */
	public static String getAccountId(Context context, String accountName) throws GoogleAuthException, IOException {
		checkAccount(accountName);
		return Long.toString(UUID.nameUUIDFromBytes(accountName.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() & Long.MAX_VALUE);
	}

	/** A token for the account and scope. */
	public static String getToken(Context context, String accountName, String scope) throws IOException, UserRecoverableAuthException, GoogleAuthException {
		checkAccount(accountName);
		// The token never needs the user's consent, so UserRecoverableAuthException never comes
		// from here, where the library can throw it.
		return UUID.nameUUIDFromBytes((accountName + " " + scope).getBytes(StandardCharsets.UTF_8)).toString();
	}

	private static void checkAccount(String accountName) throws GoogleAuthException {
		if (accountName == null || !accountName.equals(GoogleApiClient.accountName))
			throw new GoogleAuthException("BadUsername");
	}
}
