/*
 * Passes each load progress value, 0 to 100, to the web view's content listener when one is set;
 * the superclass runs first.
 */
package com.ixrilix.android.ads.views;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 广告网页加载进度通知 ContentListener
 */
class WebChromeClientImpl extends WebChromeClient {

	final AdWebView webView;

	WebChromeClientImpl(AdWebView webView) {
		this.webView = webView;
	}

	@Override
	public void onProgressChanged(WebView view, int progress) {
		super.onProgressChanged(view, progress);
		if (webView.contentListener != null) webView.contentListener.onContentProgress(progress);
	}
}
