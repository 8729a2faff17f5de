/*
 * Reports a completed share as success with the response text, and an error as failure with the
 * SDK's message.
 */
package com.ixrilix.android.share.adapter.sdk;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Turns the QQ SDK's answer into the adapter's finish report.
 */
class QqShareListener implements IUiListener {

	final QqFriendSdkAdapter adapter;

	QqShareListener(QqFriendSdkAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onComplete(Object response) {
		adapter.sendShareFinish(true, adapter.snsType + "", String.valueOf(response));
	}

	@Override
	public void onError(UiError error) {
		// With no message from the SDK, the text becomes "error " followed by the numeric code.
		adapter.sendShareFinish(false, adapter.snsType + "", error.errorMessage != null ? error.errorMessage : "error " + error.errorCode);
	}
}
