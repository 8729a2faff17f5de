/*
 * Adds nothing to ThumbClickListener; a tap opens the image preview.
 */
package com.ixrilix.android.share.ui;

class UrlThumbClickListener extends ThumbClickListener {

	UrlThumbClickListener(DialogEdit editor) {
		super(editor);
	}
}
