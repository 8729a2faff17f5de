/*
 * Keeps the click area in percent form and turns it into a rectangle on every touch, rather than
 * once at construction.
 */
package com.ixrilix.android.ads.views;

import android.view.MotionEvent;
import android.view.View;

import com.ixrilix.android.ads.model.AdInfo2;

/**
 * 广告网页触控：点击区域（网页宽高的百分比）内交给触控处理，区域外显示遮罩
 */
class WebTouchListener implements View.OnTouchListener {

	final AdWebLayout layout;
	private final int x;
	private final int y;
	private final int width;
	private final int height;

	WebTouchListener(AdWebLayout adWebLayout, AdInfo2 adInfo2, int x, int y,
			int width, int height) {
		this.layout = adWebLayout;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public boolean onTouch(View view, MotionEvent event) {
		// Whatever handleTouch returns decides whether the touch is consumed.
		return layout.handleTouch(view, event,
				layout.getClickRect(x, y, width, height));
	}
}
