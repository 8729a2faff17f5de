package com.ixrilix.android.share.ui;

import android.content.Context;
import android.widget.ImageView;

/**
 * The previewed image, fitted to its box; a tap closes the preview.
 */
class PreviewImageView extends ImageView {

	PreviewImageView(DialogEdit e, Context context) {
		super(context);
		// Keeps the image's aspect ratio when its box sizes the view.
		setAdjustViewBounds(true);
		setOnClickListener(new PreviewClickListener(e));
	}
}
