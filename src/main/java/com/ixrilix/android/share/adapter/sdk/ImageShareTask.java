package com.ixrilix.android.share.adapter.sdk;

import android.os.Bundle;

class ImageShareTask extends DefaultShareTask {

	ImageShareTask(QqFriendSdkAdapter a) {
		super(a, null);
	}

	@Override
	Bundle params() {
		return a.getImageParams();
	}
}
