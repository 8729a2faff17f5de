package com.ixrilix.android.share.ui;

import android.view.MotionEvent;
import android.view.View;

import com.ixrilix.android.share.util.BitmapUtil;

/**
 * Press shows the pressed icon; release sends once when the text is within 140. Past 140 the
 * pressed icon stays, marking the text as too long.
 */
class SendTouchListener implements View.OnTouchListener {

	final DialogEdit e;

	SendTouchListener(DialogEdit e) {
		this.e = e;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			setIcon(e, true);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			setIcon(e, e.overLimit);
			if (!e.overLimit && !e.sending) {
				e.sending = true;
				e.saveUserExtra();
				if (e.userEditListener != null)
					e.userEditListener.onSend();
			}
		}
		return true;
	}

	static void setIcon(DialogEdit e, boolean pressed) {
		String name = pressed ? "r_toward_press.png" : "r_toward.png";
		e.sendButton.setImageBitmap(BitmapUtil.scale(e.activity,
		        e.loadDrawable("/com/ixrilix/android/share/assets/" + name).getBitmap(), e.iconSize, e.iconSize));
	}
}
