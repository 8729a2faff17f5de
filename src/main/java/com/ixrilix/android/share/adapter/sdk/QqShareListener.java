package com.ixrilix.android.share.adapter.sdk;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Turns the QQ SDK's answer into the adapter's finish report.
 */
class QqShareListener implements IUiListener {

	final QqFriendSdkAdapter a;

	QqShareListener(QqFriendSdkAdapter a) {
		this.a = a;
	}

	@Override
	public void onComplete(Object response) {
		a.sendShareFinish(true, a.snsType + "", String.valueOf(response));
	}

	@Override
	public void onError(UiError error) {
		a.sendShareFinish(false, a.snsType + "", error.errorMessage != null ? error.errorMessage : "error " + error.errorCode);
	}

	@Override
	public void onCancel() {
		a.sendShareFinish(false, a.snsType + "", "cancel");
	}
}
