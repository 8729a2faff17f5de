package com.ixrilix.android.share.adapter.sdk;

import android.os.Bundle;

class AudioShareTask extends DefaultShareTask {

	AudioShareTask(QqFriendSdkAdapter a) {
		super(a, null);
	}

	@Override
	Bundle params() {
		return a.getAudioParams();
	}
}
