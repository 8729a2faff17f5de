/*
 * Callbacks from the in-app ad browser: status reports, open and close with its activity and
 * WebView, toolbar visibility, and refresh, stop, back and forward navigation.
 */
package com.ixrilix.android.ads.listener;

import android.app.Activity;
import android.webkit.WebView;

public interface AdWebEventListener {

	void report(int statusId);

	void onBrowserOpened(Activity activity, WebView webView);

	void onBrowserClosed();

	void onToolbarHidden();

	void onToolbarShown();

	void onRefresh();

	void onStopLoading(Activity activity, WebView webView);

	void onBack();

	void onForward();
}
