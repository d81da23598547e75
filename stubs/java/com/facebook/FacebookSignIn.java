// Stand-in for Facebook sign-in (a sign-in service, not rebuilt): it signs the device's user in at
// once with an id and token made from the device and the app.
package com.facebook;

import android.app.Activity;
import android.provider.Settings;

import java.util.UUID;

public class FacebookSignIn {
	public interface Callback {
		void onSignedIn(String userID, String accessToken);

		void onError(String message);
	}

	public static void signIn(Activity activity, Callback callback) {
		String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		String userID = String.valueOf(Math.abs((device + activity.getPackageName()).hashCode()));
		callback.onSignedIn(userID, UUID.randomUUID().toString());
	}
}
