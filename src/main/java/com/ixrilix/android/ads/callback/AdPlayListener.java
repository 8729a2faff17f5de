/*
 * Callback for playback progress, given totals, remaining amount and view size, and for stop.
 */
package com.ixrilix.android.ads.callback;

public interface AdPlayListener {

	void onProgress(int total, int left, int viewWidth, int viewHeight);

	void onStop();
}
