/*
 * Behaves as ThumbClickListener: a tap opens the preview with a loading view.
 */
package com.ixrilix.android.share.ui;

class ThumbnailClickListener extends ThumbClickListener {

	ThumbnailClickListener(DialogEdit editor) {
		super(editor);
	}
}
