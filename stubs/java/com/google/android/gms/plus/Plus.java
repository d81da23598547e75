// Stand-in for Google Play services' Google+ API: the account and profile come from the connected
// client's device account.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;

public class Plus {
	public static final Api API = new Api();
	public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

	public static final AccountApi AccountApi = new AccountApi();
	public static final PeopleApi PeopleApi = new PeopleApi();

	public static class AccountApi {
		public String getAccountName(GoogleApiClient client) {
			return client.getAccount() == null ? null : client.getAccount().name;
		}

		public void clearDefaultAccount(GoogleApiClient client) {
		}

		public PendingResult<Status> revokeAccessAndDisconnect(GoogleApiClient client) {
			client.disconnect();
			return new PendingResult<Status>(new Status());
		}
	}

	public static class PeopleApi {
		/** The profile's display name is the account name before '@'; no birthday is shared. */
		public Person getCurrentPerson(GoogleApiClient client) {
			String name = AccountApi.getAccountName(client);
			return name == null ? null : new Person(name.split("@")[0], null);
		}
	}
}
