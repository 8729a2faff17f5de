package com.ixrilix.android.share.listener;

/**
 * Set by the share's starter on the adapter; hears the end of a share on the main thread.
 */
public interface IxrilixShareFinishListener {

	/**
	 * snsType arrives as text; msg is the SDK response on success, else the reason.
	 */
	void onShareFinish(boolean success, String snsType, String msg);
}
