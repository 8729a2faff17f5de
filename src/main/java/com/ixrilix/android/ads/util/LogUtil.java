/*
 * Writes debug and error messages to Logcat under one tag; String.valueOf turns a null message
 * into "null".
 */
package com.ixrilix.android.ads.util;

import android.util.Log;

public class LogUtil {

	private static final String TAG = "IxrilixSDK";

	public static void addLog(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void addErrorLog(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
