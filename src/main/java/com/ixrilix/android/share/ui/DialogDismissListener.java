package com.ixrilix.android.share.ui;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/**
 * Arms the owner's deferred "is it still closed?" check: the orientation listener runs it, and so
 * does a main-thread post, for devices whose orientation sensor never reports. A popup that
 * setContent shows again at once is found showing and nothing is reported.
 */
class DialogDismissListener implements DialogInterface.OnDismissListener {

	final ShareDialog owner;

	DialogDismissListener(ShareDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		owner.enableOrientation();
		// Posted rather than run inline, so a popup shown again during this dismiss is already
		// showing when the check runs.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Uses the last known orientation, since no sensor value comes with this call.
				owner.onOrientation(owner.lastOrientation);
			}
		});
	}
}
