/*
 * Drives the ad web view's readiness from WebView load callbacks. On finish it marks the view
 * ready before moving MRAID out of loading, then fires the listener's three success callbacks in a
 * fixed order.
 */
package com.ixrilix.android.ads.views;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixrilix.android.ads.listener.ContentListener;
import com.ixrilix.android.ads.util.EnumUtil;
import com.ixrilix.android.ads.util.LogUtil;

/**
 * 广告网页加载：开始与完成通知 ContentListener；完成后网页就绪、MRAID 状态离开 loading；出错通知 ContentListener
 */
class WebViewClientImpl extends WebViewClient {

	final AdWebView webView;

	WebViewClientImpl(AdWebView webView) {
		this.webView = webView;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		if (webView.contentListener != null) webView.contentListener.onStart();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		webView.setReady(true);
		// Only a finish while still loading changes state; later page loads keep whatever MRAID
		// state the ad has reached, such as expanded.
		if (webView.mraidInterface.getState() == EnumUtil.STATES.loading) {
			webView.mraidInterface.setState(EnumUtil.STATES.DEFAULT);
			webView.mraidInterface.fireStateChangeEvent(EnumUtil.STATES.DEFAULT);
		}
		ContentListener listener = webView.contentListener;
		if (listener != null) {
			listener.onLoadFinished();
			listener.onSuccess();
			listener.onContentReady();
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		LogUtil.addErrorLog("ad page error " + errorCode + " " + description + " " + failingUrl);
		ContentListener listener = webView.contentListener;
		if (listener != null) {
			// Both error callbacks are called, the one with the code first.
			listener.onError(errorCode);
			listener.onError();
		}
	}
}
