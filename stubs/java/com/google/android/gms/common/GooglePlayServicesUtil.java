// Stand-in for Google Play services (a sign-in and push service, not served as a jar): the device
// has Play services unless a test sets deviceStatus to an error code.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {
	public static int deviceStatus = ConnectionResult.SUCCESS;

	public static int isGooglePlayServicesAvailable(Context context) {
		return deviceStatus;
	}

	public static boolean isUserRecoverableError(int errorCode) {
		return errorCode == ConnectionResult.SERVICE_MISSING;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity).setMessage("Google Play services error " + errorCode).create();
	}
}
