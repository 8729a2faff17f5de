/*
 * Back action for the expand dialog: running it calls the MRAID handler's close with null.
 */
package com.ixrilix.android.ads.views;

/**
 * 展开对话框的返回动作：执行 MRAID close，广告回到横幅
 */
class ExpandListener implements Runnable {

	final MraidMessageHandler handler;

	ExpandListener(MraidMessageHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		handler.close(null);
	}
}
