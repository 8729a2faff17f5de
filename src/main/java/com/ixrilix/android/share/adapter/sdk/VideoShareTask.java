package com.ixrilix.android.share.adapter.sdk;

import android.os.Bundle;

class VideoShareTask extends DefaultShareTask {

	VideoShareTask(QqFriendSdkAdapter a, String imgUrl) {
		super(a, imgUrl);
	}

	@Override
	Bundle params() {
		return a.getVideoParams(imgUrl);
	}
}
