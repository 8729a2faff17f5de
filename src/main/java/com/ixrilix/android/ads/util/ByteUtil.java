/*
 * Base64-encodes bytes as one unbroken line, with no newline wrapping.
 */
package com.ixrilix.android.ads.util;

import android.util.Base64;

public class ByteUtil {

	/** 写入下载跟踪记录前的编码 */
	public static byte[] encode(byte[] data) {
		return Base64.encode(data, Base64.NO_WRAP);
	}
}
