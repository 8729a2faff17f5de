/*
 * Robolectric tests of AdWebLayout used as an app would use it. One inner class records every
 * callback by name. The tests cover loadAdInfo sizing, centring and loading the creative, touches
 * inside and outside a click area being routed, and a refresh timer firing showAd. The calls list
 * is read from the test thread while refresh work may add to it, so it is synchronized. Each test
 * gets a fresh Activity whose content view is the banner, with all three listeners set.
 */
package com.ixrilix.android.ads.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixrilix.android.ads.callback.AdActionListener;
import com.ixrilix.android.ads.callback.AdStateListener;
import com.ixrilix.android.ads.callback.AdTouchHandler;
import com.ixrilix.android.ads.model.AdInfo2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdBannerTest {

	private static final String HTML = "<html><body>banner</body></html>";

	private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	private ActivityController<Activity> controller;
	private Activity activity;
	private AdWebLayout banner;

	/** The app's callbacks, each call recorded by name. */
	private class AppCallbacks implements AdActionListener, AdStateListener, AdTouchHandler {
		/**
		 * Loop and lifecycle callbacks are recorded so tests can check both which ones arrive and
		 * their order.
		 */
		public void startAdLoop() { calls.add("startAdLoop"); }
		public void stopAdLoop() { calls.add("stopAdLoop"); }
		public void pauseAdLoop() { calls.add("pauseAdLoop"); }
		public void resumeAdLoop() { calls.add("resumeAdLoop"); }
		public void showAd() { calls.add("showAd"); }
		public void destroyAd() { calls.add("destroyAd"); }
		public void onBrowserOpen() { }
		public void onBrowserClose() { }
		public void onExpand() { }
		public void onResize() { }
		public void onPlayVideo() { }
		public void onCalendarEvent() { }
		public void onStorePicture() { }
		public void onMail() { }
		public void onSms() { }
		public void onCall() { }
		public void onOpenUrl() { }
		/**
		 * Click callbacks are recorded. handleTouch records whether the touched view is the
		 * AdWebView and the action code (0 for down, 1 for up), and consumes the event.
		 */
		public void onClickInside() { calls.add("onClickInside"); }
		public void onClickOutside() { calls.add("onClickOutside"); }
		public boolean handleTouch(View v, MotionEvent event) {
			calls.add("handleTouch:" + (v instanceof AdWebView) + ":" + event.getAction());
			return true;
		}
		public void openBrowser(View v, FIX_ID from, String clickTracking, boolean byUser) { }
		public String getClickTracking() { return null; }
		public void handleFsEvent(boolean byUser) { }
	}

	@Before
	public void setUp() {
		controller = Robolectric.buildActivity(Activity.class).setup();
		activity = controller.get();
		banner = new AdWebLayout(activity);
		activity.setContentView(banner);
		// One object serves as action, click and touch listener, so every call lands in the same
		// list in arrival order.
		AppCallbacks app = new AppCallbacks();
		banner.setActionListener(app);
		banner.setClickListener(app);
		banner.setTouchHandler(app);
	}

	private AdInfo2 creative(String type) {
		AdInfo2 ad = new AdInfo2();
		// 640 by 100 gives a 6.4:1 ratio, from which the size tests derive every expected height
		// and width.
		ad.setWidth("640");
		ad.setHeight("100");
		ad.setAdType(type);
		ad.setContent(HTML);
		// The click URL reaches the WebView for type ht5; the html type leaves it null, as the
		// size test checks.
		ad.setClickUrl("http://localhost/click");
		return ad;
	}

	/** Job 2: sized to the ratio within the screen, centred, HTML loaded with its click URL, tied to the Activity. */
	@Test
	public void bannerLoadsSizedCentredAndFollowsActivity() {
		// Zero width and height limits leave the screen as the only bound, and a 100% by 100% area
		// at 0%,0% makes the whole ad the click area.
		banner.loadAdInfo(creative("ht5"), 0, 0, 100, 100, 0, 0);

		// The width fills the shorter screen side and the height keeps the ratio; a 320 px side
		// gives 320*100/640 = 50.
		int screen = Math.min(activity.getResources().getDisplayMetrics().widthPixels,
				activity.getResources().getDisplayMetrics().heightPixels);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.mWebView.getLayoutParams();
		assertEquals(screen, params.width);
		assertEquals(screen * 100 / 640, params.height);
		assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.CENTER_IN_PARENT]);
		assertEquals(HTML, shadowOf(banner.mWebView).getLastLoadDataWithBaseURL().data);
		assertEquals("http://localhost/click", ReflectionHelpers.getField(banner.mWebView, "clickUrl"));
		// A load leaves the mask hidden.
		assertEquals(View.GONE, banner.mMaskLayout.getVisibility());
		// no ad info: nothing new is loaded
		banner.loadAdInfo(null, 0, 0, 100, 100, 0, 0);
		assertEquals(HTML, shadowOf(banner.mWebView).getLastLoadDataWithBaseURL().data);

		// Lifecycle events reach the app as follows: each pause becomes pauseAdLoop, resume
		// becomes resumeAdLoop, destroy becomes destroyAd, and stop adds nothing.
		controller.pause().resume().pause().stop().destroy();
		assertEquals("[pauseAdLoop, resumeAdLoop, pauseAdLoop, destroyAd]", calls.toString());
	}

	/** Size rule: the caller's limits cap the size, the ratio is kept, a landscape screen counts by its short side. */
	@Test
	@Config(qualifiers = "land")
	public void sizeKeepsRatioWithinCallerLimits() {
		// The landscape screen here is 470 px wide, so its 320 px short side is what bounds the
		// unlimited case below.
		assertEquals(470, activity.getResources().getDisplayMetrics().widthPixels);
		// A width limit of 200 caps the width; the height is 200*100/640 = 31.25, truncated to 31.
		banner.loadAdInfo(creative("html"), 200, 0, 100, 100, 0, 0);
		assertEquals(200, banner.mWebView.getLayoutParams().width);
		assertEquals(31, banner.mWebView.getLayoutParams().height);
		// Type html gets no click URL.
		assertNull(ReflectionHelpers.getField(banner.mWebView, "clickUrl"));

		// A height limit of 20 caps the height; the width is 20*640/100 = 128.
		banner.loadAdInfo(creative("html"), 0, 20, 100, 100, 0, 0);
		assertEquals(128, banner.mWebView.getLayoutParams().width);
		assertEquals(20, banner.mWebView.getLayoutParams().height);

		// With no limits, the 320 px short side gives 320 by 320*100/640 = 50.
		banner.loadAdInfo(creative("html"), 0, 0, 100, 100, 0, 0);
		assertEquals(320, banner.mWebView.getLayoutParams().width);
		assertEquals(50, banner.mWebView.getLayoutParams().height);
	}

	/** Robolectric's WebView keeps no frame from layout: give it the centred one its params ask for. */
	private void frameWebView() {
		// Run the pending layout first, so the banner's own size is known before the WebView frame
		// is set by hand.
		ShadowLooper.idleMainLooper();
		ViewGroup.LayoutParams params = banner.mWebView.getLayoutParams();
		// Half of the leftover space on each side centres the WebView within the banner.
		int left = (banner.getWidth() - params.width) / 2;
		int top = (banner.getHeight() - params.height) / 2;
		// getWidth and getHeight are computed from these four fields, so onScreen then sees the
		// ad's real size.
		ReflectionHelpers.setField(banner.mWebView, "mLeft", left);
		ReflectionHelpers.setField(banner.mWebView, "mTop", top);
		ReflectionHelpers.setField(banner.mWebView, "mRight", left + params.width);
		ReflectionHelpers.setField(banner.mWebView, "mBottom", top + params.height);
	}

	private boolean touch(View view, int action, Rect rect) {
		// A one-pointer event at the rectangle's centre, sent through dispatchTouchEvent so the
		// view's own touch handling decides the outcome.
		MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action,
				rect.exactCenterX(), rect.exactCenterY(), 0);
		return view.dispatchTouchEvent(event);
	}

	private Rect onScreen(View view) {
		int[] at = new int[2];
		// The view's rectangle, made from its on-screen position and its current size.
		view.getLocationOnScreen(at);
		return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
	}

	/** Job 3: a touch inside the click area goes to the app; outside shows the mask; the mask's confirm image clicks. */
	@Test
	public void touchInsideClicksOutsideShowsMaskWhoseConfirmClicks() {
		// click area: x 50%, y 0%, width 50%, height 100% = the right half
		banner.loadAdInfo(creative("ht5"), 0, 0, 50, 100, 50, 0);
		frameWebView();
		Rect ad = onScreen(banner.mWebView);
		// Points 1 px either side of the centre keep the two test areas clear of the split line.
		Rect right = new Rect(ad.centerX() + 1, ad.top, ad.right, ad.bottom);
		Rect left = new Rect(ad.left, ad.top, ad.centerX() - 1, ad.bottom);
		// getClickRect turns percentages into pixels: x at 50% starts at the ad's centre, and a
		// 50% width reaches its right edge.
		assertEquals(new Rect(ad.centerX(), ad.top, ad.right, ad.bottom), banner.getClickRect(50, 0, 50, 100));

		// A touch in the area reports onClickInside, then hands the event to the app's touch
		// handler with the WebView as the view; the mask stays hidden.
		assertTrue(touch(banner.mWebView, MotionEvent.ACTION_DOWN, right));
		assertEquals("[onClickInside, handleTouch:true:0]", calls.toString());
		assertEquals(View.GONE, banner.mMaskLayout.getVisibility());

		calls.clear();
		// A touch outside the area only reports onClickOutside and shows the mask.
		touch(banner.mWebView, MotionEvent.ACTION_DOWN, left);
		assertEquals("[onClickOutside]", calls.toString());
		assertEquals(View.VISIBLE, banner.mMaskLayout.getVisibility());
		// Let the mask lay out so its confirm image has a size to touch.
		ShadowLooper.idleMainLooper();

		calls.clear();
		// The mask's confirm image is mCloseButton. Down and up on it are each forwarded as an
		// inside click plus a touch, and the mask then hides.
		Rect button = onScreen(banner.mCloseButton);
		assertTrue(button.width() > 0);
		touch(banner.mMaskLayout, MotionEvent.ACTION_DOWN, button);
		touch(banner.mMaskLayout, MotionEvent.ACTION_UP, button);
		assertEquals("[onClickInside, handleTouch:true:0, onClickInside, handleTouch:true:1]", calls.toString());
		assertEquals(View.GONE, banner.mMaskLayout.getVisibility());

		calls.clear();
		// Reopen the mask and tap away from the image: nothing reaches the app, and the mask still
		// hides.
		banner.mMaskLayout.setVisibility(View.VISIBLE);
		ShadowLooper.idleMainLooper();
		touch(banner.mMaskLayout, MotionEvent.ACTION_DOWN, left);
		touch(banner.mMaskLayout, MotionEvent.ACTION_UP, left);
		assertEquals("[]", calls.toString());
		assertEquals(View.GONE, banner.mMaskLayout.getVisibility());
	}

	/** Job 4: startRefresh shows the next ad on the timer until stopRefresh; the loop calls reach the app. */
	@Test
	public void refreshShowsAdOnTimerUntilStopped() throws Exception {
		// Refresh runs on a loaded ad; the loop waits up to 8 s, idling the main looper so posted
		// work can deliver showAd.
		banner.loadAdInfo(creative("ht5"), 0, 0, 100, 100, 0, 0);
		banner.startRefresh();
		long end = System.currentTimeMillis() + 8000;
		while (!calls.contains("showAd") && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		// Exactly one showAd must have arrived before stopping.
		assertEquals("[showAd]", calls.toString());
		banner.stopRefresh();
		// After stopRefresh, a further 5.5 s wait must bring no more showAd.
		Thread.sleep(5500);
		ShadowLooper.idleMainLooper();
		assertEquals("[showAd]", calls.toString());

		calls.clear();
		// Each public lifecycle method maps to one app callback, in call order.
		banner.pauseAd();
		banner.resumeAd();
		banner.stopAd();
		banner.destroyAd();
		assertEquals("[pauseAdLoop, resumeAdLoop, stopAdLoop, destroyAd]", calls.toString());
	}
}
