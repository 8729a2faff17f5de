/*
 * Callbacks that report each rich-media action for tracking, plus detachment of the view.
 */
package com.ixrilix.android.ads.callback;

public interface AdTrackingListener {

	void trackPlayVideo();

	void trackCalendarEvent();

	void trackStorePicture();

	void trackMail();

	void trackSms();

	void trackCall();

	void trackOpenUrl();

	void onDetached();
}
