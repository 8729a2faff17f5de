/*
 * Callbacks through which a host controls ad rotation, display and teardown, and hears browser
 * open and close.
 */
package com.ixrilix.android.ads.callback;

/**
 * 宿主的广告轮播控制
 */
public interface AdActionListener {

	void startAdLoop();

	void stopAdLoop();

	void pauseAdLoop();

	void resumeAdLoop();

	void showAd();

	void destroyAd();

	void onBrowserOpen();

	void onBrowserClose();
}
