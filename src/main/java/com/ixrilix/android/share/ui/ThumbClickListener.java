package com.ixrilix.android.share.ui;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Opens the preview; while the thumbnail still loads it spins until the load task's
 * updateThumb() fills it.
 */
class ThumbClickListener implements View.OnClickListener {

	final DialogEdit editor;

	ThumbClickListener(DialogEdit editor) {
		this.editor = editor;
	}

	@Override
	public void onClick(View v) {
		LinearLayout c = editor.buildLoadingView();
		editor.showImageDialog(c, c);
		// If the load has already finished, the preview is filled now; otherwise the load task's
		// posted updateThumb fills it.
		if (editor.thumbBitmap != null)
			editor.updateThumb();
	}
}
