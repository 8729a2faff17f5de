/*
 * A LoadUrlTask given bytes and no URL, so those bytes are decoded.
 */
package com.ixrilix.android.share.ui;

class LoadBytesTask extends LoadUrlTask {

	LoadBytesTask(DialogEdit editor, byte[] bytes) {
		super(editor, null, bytes);
	}
}
