// Stand-in for Google Play services' token service: a token for the account and scope.
package com.google.android.gms.auth;

import android.content.Context;

import java.util.UUID;

public class GoogleAuthUtil {
	public static String getToken(Context context, String accountName, String scope) {
		return "ya29." + UUID.nameUUIDFromBytes((accountName + " " + scope).getBytes());
	}
}
