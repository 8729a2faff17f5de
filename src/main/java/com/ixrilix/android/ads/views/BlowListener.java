/*
 * Forwards a detected blow level to the ad page.
 */
package com.ixrilix.android.ads.views;

import com.ixrilix.android.ads.sensor.BlowDetector;

/**
 * 检测到吹气时通知页面
 */
class BlowListener implements BlowDetector.OnBlowListener {

	final PageListener listener;

	BlowListener(PageListener listener) {
		this.listener = listener;
	}

	public void onBlow(final String level) {
		// WebView calls belong on the UI thread, so this is posted; the web view is checked when
		// the post runs, not now.
		listener.browser.runOnUiThread(new Runnable() {
			public void run() {
				if (listener.browser.webView != null) {
					listener.browser.webView.sendBlow(level);
				}
			}
		});
	}
}
