/*
 * Callbacks for browser open and close and for each video outcome.
 */
package com.ixrilix.android.ads.callback;

public interface ResourceCallback {

	void onBrowserOpen();

	void onBrowserClose();

	void onVideoStarted();

	void onVideoClosed();

	void onVideoCompleted();

	void onVideoError();
}
