package com.ixrilix.android.share.adapter.sdk;

import android.os.Bundle;

/**
 * Builds the share's Bundle on its worker thread and hands it to the QQ SDK on the main thread.
 * The other share tasks differ only in their Bundle.
 */
class DefaultShareTask implements Runnable {

	final QqFriendSdkAdapter adapter;
	final String imgUrl;

	DefaultShareTask(QqFriendSdkAdapter adapter, String imgUrl) {
		this.adapter = adapter;
		this.imgUrl = imgUrl;
	}

	Bundle params() {
		return adapter.getDefaultParams(imgUrl);
	}

	@Override
	public void run() {
		// The Bundle is built on this worker thread before the null check, so it is built even
		// when the share fails.
		final Bundle params = params();
		// A missing SDK instance is reported as a failed share, and nothing is posted.
		if (adapter.mQQShare == null) {
			adapter.sendShareFinish(false, adapter.snsType + "", "Tencent instance is null");
			return;
		}
		adapter.handler.post(new Runnable() {
			@Override
			public void run() {
				// The SDK call runs on the main thread through adapter.handler.
				adapter.mQQShare.shareToQQ(adapter.activity, params, adapter.mListener);
			}
		});
	}
}
