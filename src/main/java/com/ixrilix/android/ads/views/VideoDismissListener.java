/*
 * However the MRAID video dialog is dismissed, the handler's web view resumes its ad loop.
 */
package com.ixrilix.android.ads.views;

import android.content.DialogInterface;

/**
 * MRAID 视频关闭后恢复广告轮播
 */
class VideoDismissListener implements DialogInterface.OnDismissListener {

	final MraidMessageHandler handler;

	VideoDismissListener(MraidMessageHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		handler.webView.resumeAdLoop();
	}
}
