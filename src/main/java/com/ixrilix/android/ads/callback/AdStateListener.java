/*
 * Callbacks for ad state changes such as expand and resize, rich-media actions like calls, mail
 * and SMS, and clicks inside or outside.
 */
package com.ixrilix.android.ads.callback;

public interface AdStateListener {

	void onExpand();

	void onResize();

	void onPlayVideo();

	void onCalendarEvent();

	void onStorePicture();

	void onMail();

	void onSms();

	void onCall();

	void onOpenUrl();

	void onClickInside();

	void onClickOutside();
}
