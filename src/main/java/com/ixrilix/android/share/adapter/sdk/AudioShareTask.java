/*
 * Audio share: same run steps as DefaultShareTask, with the Bundle from getAudioParams and no
 * image URL.
 */
package com.ixrilix.android.share.adapter.sdk;

import android.os.Bundle;

class AudioShareTask extends DefaultShareTask {

	AudioShareTask(QqFriendSdkAdapter adapter) {
		super(adapter, null);
	}

	@Override
	Bundle params() {
		return adapter.getAudioParams();
	}
}
