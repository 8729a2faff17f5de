/*
 * Callbacks for dismissing or closing a screen and for browser open and close.
 */
package com.ixrilix.android.ads.callback;

public interface ScreenCallback {

	void dismiss();

	void onClose();

	void onBrowserOpen();

	void onBrowserClose();
}
