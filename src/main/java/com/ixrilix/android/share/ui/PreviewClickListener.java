/*
 * Tapping the preview dismisses the editor's image dialog; when no dialog is set, the tap does
 * nothing.
 */
package com.ixrilix.android.share.ui;

import android.view.View;

/**
 * Closes the image preview.
 */
class PreviewClickListener implements View.OnClickListener {

	final DialogEdit editor;

	PreviewClickListener(DialogEdit editor) {
		this.editor = editor;
	}

	@Override
	public void onClick(View v) {
		if (editor.dialog != null)
			editor.dialog.dismiss();
	}
}
