package com.ixrilix.android.share.ui;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Recounts the edited text: past 140 the count shows negative in red and the send icon stays
 * pressed, as buildCountView does for the first text.
 */
class EditTextWatcher implements TextWatcher {

	final DialogEdit e;

	EditTextWatcher(DialogEdit e) {
		this.e = e;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		e.textCount = s.length();
		e.overLimit = e.textCount > 140;
		if (e.countView != null) {
			e.countView.setText((e.overLimit ? 140 - e.textCount : e.textCount) + "");
			e.countView.setTextColor(e.overLimit ? Color.RED : Color.BLACK);
		}
		SendTouchListener.setIcon(e, e.overLimit);
	}
}
