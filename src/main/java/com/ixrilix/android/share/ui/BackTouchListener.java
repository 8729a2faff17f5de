package com.ixrilix.android.share.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Release on the back area tells the UserEditListener to cancel; the host closes the popup.
 */
class BackTouchListener implements View.OnTouchListener {

	final DialogEdit editor;

	BackTouchListener(DialogEdit editor) {
		this.editor = editor;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the release acts, so a tap cancels once; returning true consumes every touch.
		if (event.getAction() == MotionEvent.ACTION_UP && editor.userEditListener != null)
			editor.userEditListener.onCancel();
		return true;
	}
}
