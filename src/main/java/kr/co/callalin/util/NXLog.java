/*
 * Writes debug, info and error messages to the Android log under one tag; a null message is logged
 * as the text null.
 */
package kr.co.callalin.util;

import android.util.Log;

public class NXLog
{
	private static final String TAG = "NXLog";

	public static void debug(String msg)
	{
		Log.d(TAG, String.valueOf(msg));
	}

	public static void info(String msg)
	{
		Log.i(TAG, String.valueOf(msg));
	}

	public static void error(String msg)
	{
		Log.e(TAG, String.valueOf(msg));
	}
}
