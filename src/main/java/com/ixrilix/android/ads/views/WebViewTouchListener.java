/*
 * Gives the touched view focus on press or release if it lacks it; other actions such as moves are
 * ignored.
 */
package com.ixrilix.android.ads.views;

import android.view.MotionEvent;
import android.view.View;

/**
 * 触摸网页时让webview取得焦点（页面输入框可弹出键盘）；不消费事件，滚动和点击照常
 */
class WebViewTouchListener implements View.OnTouchListener {

	final AdBrowserView browser;

	WebViewTouchListener(AdBrowserView browser) {
		this.browser = browser;
	}

	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
			if (!view.hasFocus()) {
				view.requestFocus();
			}
			break;
		}
		return false;
	}
}
