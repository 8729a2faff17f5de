/*
 * Maps raw rotation angles to portrait or landscape and reports only changes, so small wobbles
 * within one range send nothing.
 */
package com.ixrilix.android.ads.views;

import android.content.Context;
import android.content.res.Configuration;
import android.view.OrientationEventListener;

/**
 * 设备转动：由角度得出横竖屏（Configuration 的取值），变化时通知 OrientationCallback
 */
class OrientationSensorListener extends OrientationEventListener {

	final AdWebView webView;

	OrientationSensorListener(AdWebView webView, Context context) {
		super(context);
		this.webView = webView;
	}

	@Override
	public void onOrientationChanged(int degrees) {
		// Flat or unknown readings keep the last orientation.
		if (degrees == ORIENTATION_UNKNOWN) return;
		// Angles 46 to 134 and 226 to 314 are landscape; e.g. 90 is landscape, while 180 and
		// exactly 45 are portrait.
		int orientation = (degrees > 45 && degrees < 135) || (degrees > 225 && degrees < 315) ? Configuration.ORIENTATION_LANDSCAPE
				: Configuration.ORIENTATION_PORTRAIT;
		if (orientation != webView.orientation) {
			webView.orientation = orientation;
			webView.notifyOrientation(orientation);
		}
	}
}
