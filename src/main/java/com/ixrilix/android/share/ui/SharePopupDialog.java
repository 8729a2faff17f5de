/*
 * A Dialog built with the given context and theme, whose owner activity is set to the passed
 * Activity.
 */
package com.ixrilix.android.share.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/**
 * The translucent popup behind a ShareDialog.
 */
class SharePopupDialog extends Dialog {

	SharePopupDialog(ShareDialog owner, Context context, int themeId, Activity activity) {
		super(context, themeId);
		setOwnerActivity(activity);
	}
}
