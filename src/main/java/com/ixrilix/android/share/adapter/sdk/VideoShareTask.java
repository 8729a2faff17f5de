/*
 * Video share: passes imgUrl to getVideoParams for the Bundle; the run steps are
 * DefaultShareTask's.
 */
package com.ixrilix.android.share.adapter.sdk;

import android.os.Bundle;

class VideoShareTask extends DefaultShareTask {

	VideoShareTask(QqFriendSdkAdapter adapter, String imgUrl) {
		super(adapter, imgUrl);
	}

	@Override
	Bundle params() {
		return adapter.getVideoParams(imgUrl);
	}
}
