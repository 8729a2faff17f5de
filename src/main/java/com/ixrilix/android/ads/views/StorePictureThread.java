/*
 * Downloads the image at url on a worker thread and inserts it into the shared image store, titled
 * with the current time and described with the source url.
 */
package com.ixrilix.android.ads.views;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.ixrilix.android.ads.util.AdUtil;
import com.ixrilix.android.ads.util.LogUtil;

import java.io.InputStream;

/**
 * 下载页面指定的图片并存入相册
 */
class StorePictureThread extends Thread {

	final PageListener listener;
	final String url;

	StorePictureThread(PageListener listener, String url) {
		this.listener = listener;
		this.url = url;
	}

	@Override
	public void run() {
		InputStream in = null;
		try {
			in = listener.fetchStream(url);
			Bitmap bitmap = in != null ? BitmapFactory.decodeStream(in) : null;
			// A null stream or undecodable data is only logged; nothing is saved.
			if (bitmap == null) {
				LogUtil.addErrorLog("storePicture: no picture at " + url);
				return;
			}
			String name = "ad_picture_" + System.currentTimeMillis();
			String saved = MediaStore.Images.Media.insertImage(listener.browser.getContentResolver(), bitmap, name, url);
			LogUtil.addLog("storePicture " + url + " -> " + saved);
		} catch (Exception e) {
			LogUtil.addErrorLog("storePicture: " + e.getMessage());
		} finally {
			// Runs on every path, the early return included, so the stream is always closed.
			AdUtil.closeInputStream(in);
		}
	}
}
