package com.ixrilix.android.share.listener;

/**
 * Told once when a ShareDialog has really closed.
 */
public interface IxrilixShareDialogOnCloseListener {

	/**
	 * A dismiss followed at once by a re-show does not count as a close.
	 */
	void onDialogClosed();
}
