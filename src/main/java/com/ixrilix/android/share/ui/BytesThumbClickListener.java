/*
 * Adds nothing to ThumbClickListener; only the constructor is passed through.
 */
package com.ixrilix.android.share.ui;

class BytesThumbClickListener extends ThumbClickListener {

	BytesThumbClickListener(DialogEdit editor) {
		super(editor);
	}
}
