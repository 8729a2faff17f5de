/*
 * Image share: its Bundle comes from getImageParams, after ImageDownloadTask wrote the JPEG.
 */
package com.ixrilix.android.share.adapter.sdk;

import android.os.Bundle;

class ImageShareTask extends DefaultShareTask {

	ImageShareTask(QqFriendSdkAdapter adapter) {
		super(adapter, null);
	}

	@Override
	Bundle params() {
		return adapter.getImageParams();
	}
}
