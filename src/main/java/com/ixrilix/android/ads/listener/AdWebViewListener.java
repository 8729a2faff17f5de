/*
 * Callbacks for the ad browser opening, with its activity and WebView, and for it closing.
 */
package com.ixrilix.android.ads.listener;

import android.app.Activity;
import android.webkit.WebView;

public interface AdWebViewListener {

	void onBrowserOpened(Activity activity, WebView webView);

	void onBrowserClosed(Activity activity);
}
