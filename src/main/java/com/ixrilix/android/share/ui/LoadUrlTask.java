package com.ixrilix.android.share.ui;

import com.ixrilix.android.share.util.BitmapUtil;

/**
 * Loads the thumbnail on the editor's executor, then updates the views on the main thread.
 */
class LoadUrlTask implements Runnable {

	final DialogEdit e;
	final String url;
	final byte[] bytes;

	LoadUrlTask(DialogEdit e, String url) {
		this(e, url, null);
	}

	LoadUrlTask(DialogEdit e, String url, byte[] bytes) {
		this.e = e;
		this.url = url;
		this.bytes = bytes;
	}

	@Override
	public void run() {
		e.loading = true;
		e.thumbBitmap = BitmapUtil.load(url, bytes, 7000);
		e.loading = false;
		e.handler.post(new Runnable() {
			@Override
			public void run() {
				e.updateThumb();
			}
		});
	}
}
