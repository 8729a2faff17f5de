/*
 * Contract for handling touches on an ad view, opening a browser with a click-tracking value and a
 * source id, and full-screen events flagged as user-initiated or not.
 */
package com.ixrilix.android.ads.callback;

import android.view.MotionEvent;
import android.view.View;

import com.ixrilix.android.ads.views.FIX_ID;

public interface AdTouchHandler {

	boolean handleTouch(View v, MotionEvent event);

	void openBrowser(View v, FIX_ID from, String clickTracking, boolean byUser);

	String getClickTracking();

	void handleFsEvent(boolean byUser);
}
