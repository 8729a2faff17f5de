package com.ixrilix.android.share.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Release on the back area tells the UserEditListener to cancel; the host closes the popup.
 */
class BackTouchListener implements View.OnTouchListener {

	final DialogEdit e;

	BackTouchListener(DialogEdit e) {
		this.e = e;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && e.userEditListener != null)
			e.userEditListener.onCancel();
		return true;
	}
}
