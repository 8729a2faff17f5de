/*
 * Forwards the in-app browser's open and close events to the static
 * AdBrowserView.browserEventListener whenever one is set, and drops them otherwise.
 */
package com.ixrilix.android.ads.views;

import android.app.Activity;
import android.webkit.WebView;

import com.ixrilix.android.ads.listener.AdWebViewListener;

class BrowserLifecycleListener implements AdWebViewListener {

	final AdBrowserView browser;
	
	BrowserLifecycleListener(AdBrowserView browser) {
		this.browser = browser;
	}

	@Override
	public void onBrowserOpened(Activity activity, WebView webView) {
		if (AdBrowserView.browserEventListener != null) {
			AdBrowserView.browserEventListener.onBrowserOpened(activity, webView);
		}
	}

	@Override
	public void onBrowserClosed(Activity activity) {
		// The activity is not forwarded on close, because the listener's close callback is called
		// with no arguments.
		if (AdBrowserView.browserEventListener != null) {
			AdBrowserView.browserEventListener.onBrowserClosed();
		}
	}

}
