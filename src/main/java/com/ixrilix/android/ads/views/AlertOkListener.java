/*
 * OK button of a web page's alert dialog; confirming the JsResult lets the waiting page script go
 * on.
 */
package com.ixrilix.android.ads.views;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * 网页alert对话框的确定按钮
 */
class AlertOkListener implements DialogInterface.OnClickListener {

	final LocalWebChromeClient client;
	final JsResult result;

	AlertOkListener(LocalWebChromeClient client, JsResult result) {
		this.client = client;
		this.result = result;
	}

	public void onClick(DialogInterface dialog, int which) {
		result.confirm();
	}
}
