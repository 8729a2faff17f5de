package com.ixrilix.android.share.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class BitmapUtil {

	/**
	 * Scales to width x height (at least 1 px each) without recycling src; a null src (a missing
	 * asset) gives null.
	 */
	public static Bitmap scale(Context context, Bitmap src, int width, int height) {
		if (src == null)
			return null;
		// createScaledBitmap rejects sizes under 1, so 0 or negative sizes become 1; filtering is
		// on for smoother scaling.
		return Bitmap.createScaledBitmap(src, Math.max(1, width), Math.max(1, height), true);
	}

	/**
	 * Decodes the bytes, or when they are null the image at url; null when it cannot be had.
	 */
	public static Bitmap load(String url, byte[] bytes, int timeout) {
		// Bytes take precedence over url; bytes that cannot be decoded give null, not an
		// exception.
		if (bytes != null)
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeout);
			// The timeout applies to connecting and to each read separately, so a slow load can
			// take longer in total.
			conn.setReadTimeout(timeout);
			try {
				InputStream in = conn.getInputStream();
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			ShareLogger.debug("image load failed " + url + " " + e);
			return null;
		}
	}
}
