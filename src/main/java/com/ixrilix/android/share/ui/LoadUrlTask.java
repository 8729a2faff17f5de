package com.ixrilix.android.share.ui;

import com.ixrilix.android.share.util.BitmapUtil;

/**
 * Loads the thumbnail on the editor's executor, then updates the views on the main thread.
 */
class LoadUrlTask implements Runnable {

	final DialogEdit editor;
	final String url;
	final byte[] bytes;

	LoadUrlTask(DialogEdit editor, String url) {
		this(editor, url, null);
	}

	LoadUrlTask(DialogEdit editor, String url, byte[] bytes) {
		this.editor = editor;
		this.url = url;
		this.bytes = bytes;
	}

	@Override
	public void run() {
		// loading stays true for as long as the blocking load takes, up to 7000 ms each to connect
		// and to read.
		editor.loading = true;
		editor.thumbBitmap = BitmapUtil.load(url, bytes, 7000);
		editor.loading = false;
		// Views may only change on the main thread, so updateThumb is posted.
		editor.handler.post(new Runnable() {
			@Override
			public void run() {
				editor.updateThumb();
			}
		});
	}
}
