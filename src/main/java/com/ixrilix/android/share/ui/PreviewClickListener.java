package com.ixrilix.android.share.ui;

import android.view.View;

/**
 * Closes the image preview.
 */
class PreviewClickListener implements View.OnClickListener {

	final DialogEdit e;

	PreviewClickListener(DialogEdit e) {
		this.e = e;
	}

	@Override
	public void onClick(View v) {
		if (e.dialog != null)
			e.dialog.dismiss();
	}
}
