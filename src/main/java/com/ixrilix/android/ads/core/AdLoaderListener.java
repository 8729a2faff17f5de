package com.ixrilix.android.ads.core;

public interface AdLoaderListener {

	/**
	 * Called on the timer thread, not the UI thread, with the loader that fired.
	 */
	void onSchedule(AdLoader loader);
}
