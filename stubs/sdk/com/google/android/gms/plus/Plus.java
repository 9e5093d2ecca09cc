// Stand-in for Google+ com.google.android.gms.plus.Plus: the account and profile of the signed-in user.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
	/**
	 * Plain objects here, unlike Google Play services' Api and Scope for these two.
	 */
	public static final Object API = new Object();
	public static final Object SCOPE_PLUS_LOGIN = new Object();

	public static final AccountApi AccountApi = new AccountApi();
	public static final PeopleApi PeopleApi = new PeopleApi();

	public static class AccountApi {
		public String getAccountName(GoogleApiClient client) {
			return client.isConnected() ? GoogleApiClient.accountName : null;
		}
	}

	public static class PeopleApi {
		public Person getCurrentPerson(GoogleApiClient client) {
			return client.isConnected() ? new Person(GoogleApiClient.displayName) : null;
		}
	}
}
