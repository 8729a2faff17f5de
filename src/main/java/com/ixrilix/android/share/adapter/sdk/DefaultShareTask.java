package com.ixrilix.android.share.adapter.sdk;

import android.os.Bundle;

/**
 * Builds the share's Bundle on its worker thread and hands it to the QQ SDK on the main thread.
 * The other share tasks differ only in their Bundle.
 */
class DefaultShareTask implements Runnable {

	final QqFriendSdkAdapter a;
	final String imgUrl;

	DefaultShareTask(QqFriendSdkAdapter a, String imgUrl) {
		this.a = a;
		this.imgUrl = imgUrl;
	}

	Bundle params() {
		return a.getDefaultParams(imgUrl);
	}

	@Override
	public void run() {
		final Bundle params = params();
		if (a.mQQShare == null) {
			a.sendShareFinish(false, a.snsType + "", "Tencent instance is null");
			return;
		}
		a.handler.post(new Runnable() {
			@Override
			public void run() {
				a.mQQShare.shareToQQ(a.acticity, params, a.mListener);
			}
		});
	}
}
