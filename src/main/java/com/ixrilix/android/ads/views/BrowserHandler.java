/*
 * Runs browser tasks on the main looper, chosen by message code; each case checks the browser's
 * state first, so a message that arrives late does nothing.
 */
package com.ixrilix.android.ads.views;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 浏览器的UI线程消息：0 创建工具条，1 向页面推送传感器支持，2 向页面推送SDK信息
 */
class BrowserHandler extends Handler {

	final AdBrowserView browser;

	BrowserHandler(AdBrowserView browser) {
		// Bound to the main looper so handling runs on the UI thread whichever thread sends the
		// message.
		super(Looper.getMainLooper());
		this.browser = browser;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// 只创建一次；已关闭的浏览器不再创建
			if (!browser.isFinishing() && browser.bottomBar == null) {
				browser.initToolbar();
			}
			break;
		case 1:
			if (browser.webView != null) {
				browser.webView.pushSensorSupport();
			}
			break;
		case 2:
			if (browser.webView != null) {
				browser.webView.pushDeviceInfo();
			}
			break;
		}
	}
}
