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

	final QqFriendSdkAdapter a;
	final String url;
	final byte[] bytes;
	final int timeout;

	ImageDownloadTask(QqFriendSdkAdapter a, String url, byte[] bytes, int timeout) {
		this.a = a;
		this.url = url;
		this.bytes = bytes;
		this.timeout = timeout;
	}

	@Override
	public void run() {
		a.mBitmap = BitmapUtil.load(url, bytes, timeout);
		if (a.mBitmap == null) {
			a.sendShareFinish(false, a.snsType + "", "图片获取失败");
			return;
		}
		new File(a.LocalImgPath).mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(a.LocalImgPath + a.qq_img_filename);
			try {
				a.mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			a.sendShareFinish(false, a.snsType + "", "图片保存失败 " + e);
			return;
		}
		a.doShareImage();
	}
}
