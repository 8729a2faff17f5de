package com.ixrilix.android.share.ui;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Recounts the edited text: past 140 the count shows negative in red and the send icon stays
 * pressed, as buildCountView does for the first text.
 */
class EditTextWatcher implements TextWatcher {

	final DialogEdit editor;

	EditTextWatcher(DialogEdit editor) {
		this.editor = editor;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Length counts UTF-16 units, so some characters count as two.
		editor.textCount = s.length();
		editor.overLimit = editor.textCount > 140;
		if (editor.countView != null) {
			// Past the limit the count shows the overrun as a negative number: 145 characters
			// shows -5.
			editor.countView.setText((editor.overLimit ? 140 - editor.textCount : editor.textCount) + "");
			editor.countView.setTextColor(editor.overLimit ? Color.RED : Color.BLACK);
		}
		// The icon follows the limit on every edit, not only on touch.
		SendTouchListener.setIcon(editor, editor.overLimit);
	}
}
