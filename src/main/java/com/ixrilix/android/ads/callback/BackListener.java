/*
 * Callback for the back key and for playback starting.
 */
package com.ixrilix.android.ads.callback;

public interface BackListener {

	void onBackKey();

	void onPlaybackStart();
}
