/*
 * Writes debug lines under the IxrilixSDK tag; a null message logs as "null".
 */
package com.ixrilix.android.share.util;

import android.util.Log;

public final class ShareLogger {

	public static void debug(String msg) {
		Log.d("IxrilixSDK", String.valueOf(msg));
	}
}
