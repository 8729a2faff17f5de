/*
 * Handles touches on the mask layer over the ad. The hit test compares mCloseButton's rectangle on
 * screen with the event's raw coordinates, so both sides are in screen space whatever views they
 * sit in.
 */
package com.ixrilix.android.ads.views;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * 遮罩触控：按在确认图片上即确认点击广告，交给触控处理；抬起时遮罩隐藏
 */
class OverlayTouchListener implements View.OnTouchListener {

	final AdWebLayout layout;

	OverlayTouchListener(AdWebLayout adWebLayout) {
		this.layout = adWebLayout;
	}

	public boolean onTouch(View view, MotionEvent event) {
		int[] location = new int[2];
		layout.mCloseButton.getLocationOnScreen(location);
		Rect button = new Rect(location[0], location[1], location[0]
				+ layout.mCloseButton.getWidth(), location[1]
				+ layout.mCloseButton.getHeight());
		if (button.contains((int) event.getRawX(), (int) event.getRawY())) {
			if (layout.mClickListener != null)
				layout.mClickListener.onClickInside();
			if (layout.mTouchHandler != null)
				layout.mTouchHandler.handleTouch(layout.mWebView, event);
		}
		if (event.getAction() == MotionEvent.ACTION_UP)
			layout.mMaskLayout.setVisibility(View.GONE);
		// Returning true consumes every touch, so the ad underneath gets none while the mask is
		// shown.
		return true;
	}
}
