package com.ixrilix.android.share.ui;

import android.content.DialogInterface;

/**
 * A cancel is handled as a dismiss.
 */
class DialogCancelListener extends DialogDismissListener implements DialogInterface.OnCancelListener {

	DialogCancelListener(ShareDialog owner) {
		super(owner);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Takes the same path as a dismiss and arms the deferred closed check.
		onDismiss(dialog);
	}
}
