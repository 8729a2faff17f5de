package com.ixrilix.android.share.adapter.sdk;

import android.graphics.Bitmap;

import com.ixrilix.android.share.util.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Gets the image (the bytes, or else the url), writes it as the JPEG that getImageParams names,
 * then runs the image share; a failure ends the share.
 */
class ImageDownloadTask implements Runnable {

	final QqFriendSdkAdapter adapter;
	final String url;
	final byte[] bytes;
	final int timeout;

	ImageDownloadTask(QqFriendSdkAdapter adapter, String url, byte[] bytes, int timeout) {
		this.adapter = adapter;
		this.url = url;
		this.bytes = bytes;
		this.timeout = timeout;
	}

	@Override
	public void run() {
		// The bitmap is kept on the adapter for the share step that follows; when bytes are given,
		// the url is not fetched.
		adapter.mBitmap = BitmapUtil.load(url, bytes, timeout);
		if (adapter.mBitmap == null) {
			adapter.sendShareFinish(false, adapter.snsType + "", "图片获取失败");
			return;
		}
		// The folder must exist before the file stream opens; an existing folder is left as it is.
		new File(adapter.LocalImgPath).mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(adapter.LocalImgPath + adapter.qq_img_filename);
			try {
				adapter.mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				// Closed even when compress throws; a failure to close also ends the share.
				out.close();
			}
		} catch (Exception e) {
			adapter.sendShareFinish(false, adapter.snsType + "", "图片保存失败 " + e);
			return;
		}
		adapter.doShareImage();
	}
}
