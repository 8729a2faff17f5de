/*
 * Records each orientation reading as the owner's last value, then runs the owner's closed check
 * with it; DialogDismissListener reuses that value.
 */
package com.ixrilix.android.share.ui;

import android.app.Activity;
import android.view.OrientationEventListener;

class DialogOrientationListener extends OrientationEventListener {

	final ShareDialog owner;

	DialogOrientationListener(ShareDialog owner, Activity activity) {
		super(activity);
		this.owner = owner;
	}

	@Override
	public void onOrientationChanged(int orientation) {
		owner.lastOrientation = orientation;
		owner.onOrientation(orientation);
	}
}
