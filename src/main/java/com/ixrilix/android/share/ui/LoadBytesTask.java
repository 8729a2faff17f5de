package com.ixrilix.android.share.ui;

class LoadBytesTask extends LoadUrlTask {

	LoadBytesTask(DialogEdit e, byte[] bytes) {
		super(e, null, bytes);
	}
}
