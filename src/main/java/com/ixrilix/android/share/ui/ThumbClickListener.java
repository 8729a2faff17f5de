package com.ixrilix.android.share.ui;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Opens the preview; while the thumbnail still loads it spins until the load task's
 * updateThumb() fills it.
 */
class ThumbClickListener implements View.OnClickListener {

	final DialogEdit e;

	ThumbClickListener(DialogEdit e) {
		this.e = e;
	}

	@Override
	public void onClick(View v) {
		LinearLayout c = e.buildLoadingView();
		e.showImageDialog(c, c);
		if (e.thumbBitmap != null)
			e.updateThumb();
	}
}
