package com.ixrilix.android.share.ui;

import android.view.MotionEvent;
import android.view.View;

import com.ixrilix.android.share.util.BitmapUtil;

/**
 * Press shows the pressed icon; release sends once when the text is within 140. Past 140 the
 * pressed icon stays, marking the text as too long.
 */
class SendTouchListener implements View.OnTouchListener {

	final DialogEdit editor;

	SendTouchListener(DialogEdit editor) {
		this.editor = editor;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			setIcon(editor, true);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// On release the icon goes back to normal only while the text is within the limit.
			setIcon(editor, editor.overLimit);
			if (!editor.overLimit && !editor.sending) {
				// Set before anything else, so a second release cannot send twice.
				editor.sending = true;
				// The text is stored before onSend, because the host closes the dialog there.
				editor.saveUserExtra();
				if (editor.userEditListener != null)
					editor.userEditListener.onSend();
			}
		}
		return true;
	}

	static void setIcon(DialogEdit e, boolean pressed) {
		String name = pressed ? "r_toward_press.png" : "r_toward.png";
		// The asset is loaded and scaled again on every call.
		e.sendButton.setImageBitmap(BitmapUtil.scale(e.activity,
		        e.loadDrawable("/com/ixrilix/android/share/assets/" + name).getBitmap(), e.iconSize, e.iconSize));
	}
}
