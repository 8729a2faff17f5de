/*
 * Tests the MRAID bridge of a banner web view: the page's calls arrive through its JavaScript
 * interface object and the bridge answers by loading javascript: URLs. setUp adds eight sensors,
 * makes a proxy that records each app callback by name, and shows an MRAID banner whose page has
 * finished loading. Most bridge calls are posted to the main looper, so tests idle it before
 * checking state, layout, started intents or the last loaded script. A shadow that reports a 2x
 * page scale makes CSS pixel sizes double on screen, and two-part expands are served by a local
 * HTTP server and finish on a background thread.
 */
package com.ixrilix.android.ads.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ixrilix.android.ads.callback.AdActionListener;
import com.ixrilix.android.ads.callback.AdLoadListener;
import com.ixrilix.android.ads.callback.AdStateListener;
import com.ixrilix.android.ads.callback.AdTrackingListener;
import com.ixrilix.android.ads.listener.AdWebEventListener;
import com.ixrilix.android.ads.listener.AdWebOldSdkListener;
import com.ixrilix.android.ads.listener.JavascriptInterface;
import com.ixrilix.android.ads.listener.OrientationCallback;
import com.ixrilix.android.ads.model.AdInfo;
import com.ixrilix.android.ads.model.AdInfo2;
import com.ixrilix.android.ads.util.EnumUtil.PLACEMENT_TYPES;
import com.ixrilix.android.ads.util.EnumUtil.STATES;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MraidBridgeTest.ScaledWebView.class)
public class MraidBridgeTest {

	/** Robolectric's WebView has no page scale; a real one at 2x maps 1 CSS px to 2 screen px. */
	@Implements(WebView.class)
	public static class ScaledWebView extends ShadowWebView {
		@Implementation
		protected float getScale() {
			// Every CSS pixel the page asks for becomes 2 screen pixels, so a 100x60 resize lays
			// out at 200x120.
			return 2f;
		}
	}

	/**
	 * Synchronized because the two-part expand thread may call the app callbacks off the main
	 * thread.
	 */
	private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	private Activity activity;
	private AdWebLayout banner;
	private AdWebView webView;
	private JavascriptInterface page;
	private Object app;
	private SensorManager sensors;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// Eight sensor types, one per device event the bridge forwards to the page.
		for (int type : new int[] { Sensor.TYPE_LINEAR_ACCELERATION, Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE,
				Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_LIGHT, Sensor.TYPE_PROXIMITY, Sensor.TYPE_PRESSURE, Sensor.TYPE_TEMPERATURE }) {
			Sensor sensor = ShadowSensor.newInstance(type);
			// The same maximum range of 5 is set on every sensor; the proximity case below reads 1
			// and expects "near".
			shadowOf(sensor).setMaximumRange(5f);
			shadowOf(sensors).addSensor(sensor);
		}
		// the app's callbacks, each call recorded by name
		app = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { AdActionListener.class, AdStateListener.class,
				AdTrackingListener.class, AdLoadListener.class, AdWebOldSdkListener.class, AdWebEventListener.class,
				OrientationCallback.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						// Methods with exactly one argument are recorded as name:argument, so
						// orientation changes carry their value; every call returns null.
						calls.add(m.getName() + (args != null && args.length == 1 ? ":" + args[0] : ""));
						return null;
					}
				});
		banner = showBanner(activity);
		webView = banner.mWebView;
		page = (JavascriptInterface) shadowOf(webView).getJavascriptInterface("adchinasdk");
	}

	private AdWebLayout showBanner(Context context) {
		AdWebLayout layout = new AdWebLayout(context);
		activity.setContentView(layout);
		layout.setActionListener((AdActionListener) app);
		layout.setClickListener((AdStateListener) app);
		layout.setLoadListener((AdLoadListener) app);
		layout.setOldSdkListener((AdWebOldSdkListener) app);
		layout.mWebView.setAdTrackingListener((AdTrackingListener) app);
		AdInfo2 ad = new AdInfo2();
		ad.setWidth("320");
		ad.setHeight("50");
		ad.setAdType("html");
		ad.setContent("<html><script src=\"mraid.js\"></script><body>ad</body></html>");
		ad.setMraid(true);
		// Only the ad itself matters here; the numeric arguments are fixed values the tests never
		// check.
		layout.loadAdInfo(ad, 0, 0, 0, 0, 100, 100);
		// The page-finished callback is fired by hand so the bridge sends the page its default
		// state.
		shadowOf(layout.mWebView).getWebViewClient().onPageFinished(layout.mWebView, null);
		ShadowLooper.idleMainLooper();
		return layout;
	}

	private String lastJs() {
		// Each bridge reply is a javascript: URL, so the last loaded URL is the last script sent
		// to the page.
		return shadowOf(webView).getLastLoadedUrl();
	}

	private STATES state() {
		return webView.getMraidInterface().getState();
	}

	private void assertError(String message, String action) {
		// Checks the error message prefix and that the action is the final argument of the error
		// call.
		assertTrue(lastJs(), lastJs().contains("mraid.fireErrorEvent(\"" + message) && lastJs().endsWith(",\"" + action + "\");}"));
	}

	private static String enc(String url) throws Exception {
		// The bridge takes URLs percent-encoded, so tests encode them first.
		return URLEncoder.encode(url, "utf-8");
	}

	/** Waits for the expand thread to post its result to the main looper. */
	private ShadowLooper awaitPost() throws InterruptedException {
		ShadowLooper.idleMainLooper();
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Polls for up to 500 x 10 ms, that is 5 seconds, until the background thread's post lands
		// on the main looper.
		for (int i = 0; i < 500 && main.isIdle(); i++) {
			Thread.sleep(10);
		}
		return main;
	}

	@Test
	public void expandMovesAdIntoDialogAndCloseBringsItBack() {
		// The page-finished callback has told the page it is in the default state.
		assertTrue(lastJs().contains("javascript:if(typeof mraid !='undefined'){mraid.fireStateChangeEvent('default')"));

		// "undefined" as the URL means a one-part expand, which moves the banner's own web view
		// into a dialog.
		page.expand("undefined", "{\"useCustomClose\":false}");
		ShadowLooper.idleMainLooper();
		WebAdDialog dialog = (WebAdDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The web view now lives inside the dialog's content layout rather than the banner.
		assertSame(dialog.contentLayout, webView.getParent());
		assertFalse(dialog.config.useCustomClose);
		assertEquals(STATES.expanded, state());
		assertTrue(calls.contains("onExpand") && calls.contains("pauseAdLoop"));

		page.close();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		// Close puts the web view back as the banner's first child.
		assertSame(webView, banner.getChildAt(0));
		assertTrue(lastJs().contains("fireStateChangeEvent('default')"));
		assertTrue(calls.contains("resumeAdLoop") && calls.contains("onDefaultState"));

		// a content error while expanded closes the same way
		page.expand("undefined", "{}");
		ShadowLooper.idleMainLooper();
		// A load error while expanded ends the expand the same way a page close does.
		shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "unreachable", "http://localhost/ad");
		assertSame(webView, banner.getChildAt(0));
		assertEquals(STATES.DEFAULT, state());
		assertTrue(lastJs().contains("fireStateChangeEvent('default')"));

		// the back key in the dialog closes the same way
		page.expand("undefined", "{\"useCustomClose\":true}");
		ShadowLooper.idleMainLooper();
		dialog = (WebAdDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.config.useCustomClose);
		// The back key closes the expand whether or not the page draws its own close control.
		dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertSame(banner, webView.getParent());
		assertEquals(STATES.DEFAULT, state());
	}

	@Test
	public void twoPartExpandShowsSecondUrlOrReportsItsError() throws Exception {
		// Binding to port 0 lets the system choose a free loopback port.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/part2.html", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// A length of -1 sends 200 with no body; any other path falls through to the
				// server's 404.
				exchange.sendResponseHeaders(200, -1);
				exchange.close();
			}
		});
		server.start();
		String base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
		try {
			// A real URL makes this a two-part expand: the URL is checked on a background thread
			// before any dialog opens.
			page.expand(base + "/part2.html", "{}");
			awaitPost().idle();
			WebAdDialog dialog = (WebAdDialog) ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertEquals(base + "/part2.html", shadowOf(dialog.webView).getLastLoadedUrl());
			// The second part loads in the dialog's own web view, so the banner keeps its original
			// one.
			assertSame(banner, webView.getParent());
			((JavascriptInterface) shadowOf(dialog.webView).getJavascriptInterface("adchinasdk")).close();
			ShadowLooper.idleMainLooper();
			assertFalse(dialog.isShowing());
			assertEquals(STATES.DEFAULT, state());

			calls.clear();
			page.expand(base + "/missing.html", "{}");
			// Running just one task lets the error script be read as the last loaded URL before
			// any later queued script replaces it.
			awaitPost().runOneTask();
			assertError("Error: expand: ", "expand");
			assertTrue(lastJs().contains("missing.html returned 404"));
			ShadowLooper.idleMainLooper();
			assertEquals(STATES.DEFAULT, state());
			assertTrue(calls.contains("resumeAdLoop") && calls.contains("onDefaultState"));
			// A failed second part opens no new dialog.
			assertSame(dialog, ShadowDialog.getLatestDialog());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void resizeTakesSizeAndOffsetWithCloseAtItsPosition() {
		int[] loc = new int[2];
		webView.getLocationOnScreen(loc);
		page.resize("{\"width\":100,\"height\":60,\"offsetX\":10,\"offsetY\":20,\"customClosePosition\":\"bottom-left\"}");
		ShadowLooper.idleMainLooper();
		assertEquals(STATES.resized, state());
		assertTrue(calls.contains("onResize") && calls.contains("pauseAdLoop"));
		RelativeLayout wrapper = (RelativeLayout) webView.getParent();
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) wrapper.getLayoutParams();
		// 100x60 CSS px at the 2x scale is 200x120 screen px.
		assertEquals(200, lp.width);
		assertEquals(120, lp.height);
		// Offsets 10 and 20 double to 20 and 40 and are added to the banner's on-screen position.
		assertEquals(loc[0] + 20, lp.leftMargin);
		assertEquals(loc[1] + 40, lp.topMargin);
		// The close control is the wrapper's second child, placed at bottom-left by its layout
		// rules.
		int[] rules = ((RelativeLayout.LayoutParams) wrapper.getChildAt(1).getLayoutParams()).getRules();
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_LEFT]);
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);

		// resized again: the close control moves; its click puts the ad back
		page.resize("{\"width\":120,\"height\":60,\"customClosePosition\":\"center\"}");
		ShadowLooper.idleMainLooper();
		// A second resize reuses the same wrapper and resizes it: 120 CSS px becomes 240.
		assertEquals(240, wrapper.getLayoutParams().width);
		Button close = (Button) wrapper.getChildAt(1);
		assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) close.getLayoutParams()).getRules()[RelativeLayout.CENTER_IN_PARENT]);
		close.performClick();
		assertSame(webView, banner.getChildAt(0));
		assertEquals(STATES.DEFAULT, state());
		assertTrue(lastJs().contains("fireStateChangeEvent('default')"));
		assertTrue(calls.contains("resumeAdLoop") && calls.contains("onDefaultState"));
	}

	@Test
	public void resizeRejectsBadSizesAndPlacements() {
		// 200 CSS px wide becomes 400 screen px, which the bridge rejects as larger than the
		// screen.
		page.resize("{\"width\":200,\"height\":60}");
		ShadowLooper.idleMainLooper();
		assertError("Resize to larger than screen size not allowed", "resize");
		// 40x20 becomes 80x40, too small to hold the close control.
		page.resize("{\"width\":40,\"height\":20}");
		ShadowLooper.idleMainLooper();
		assertError("Resize must be large enough for close control.", "resize");
		// Without a width there is nothing to resize to.
		page.resize("{\"height\":60}");
		ShadowLooper.idleMainLooper();
		assertError("Error: resize: Cannot resize", "resize");
		// Properties that are not valid JSON are reported as bad properties.
		page.resize("{width:");
		ShadowLooper.idleMainLooper();
		assertError("Error: resize: bad properties", "resize");
		assertSame(banner, webView.getParent());
		assertEquals(STATES.DEFAULT, state());
		// Each rejected resize leaves the ad in the banner in the default state; the ad loop is
		// resumed and no resize is reported to the app.
		assertTrue(calls.contains("resumeAdLoop") && !calls.contains("onResize"));

		// Resize applies only to inline placements, so an interstitial gets its own error.
		webView.setPlacementType(PLACEMENT_TYPES.interstitial);
		page.resize("{\"width\":100,\"height\":60}");
		ShadowLooper.idleMainLooper();
		assertError("Error: resize: Cannot resize an ad that is not inline ad", "resize");
	}

	@Test
	public void bridgeRejectsCallsInTheWrongState() {
		page.expand("undefined", "{}");
		ShadowLooper.idleMainLooper();
		// Resize is refused while expanded.
		page.resize("{\"width\":100,\"height\":60}");
		ShadowLooper.idleMainLooper();
		assertError("Error: resize: Cannot resize an ad that is not in the current state.", "resize");
		page.close();
		// Hide on a banner is refused and leaves the view visible.
		page.hide();
		ShadowLooper.idleMainLooper();
		assertError("Hide called for ad that is not interstitial", "hide");
		assertEquals(View.VISIBLE, webView.getVisibility());

		// a web view made without an Activity cannot expand: the page hears an error, the app no onExpand
		calls.clear();
		// An application context is not an Activity, so this web view cannot open an expand
		// dialog.
		webView = new AdWebView(activity.getApplicationContext());
		webView.setJsEnabled(true);
		webView.setController((AdActionListener) app);
		webView.setAdStateListener((AdStateListener) app);
		((JavascriptInterface) shadowOf(webView).getJavascriptInterface("adchinasdk")).expand("undefined", "{}");
		ShadowLooper.idleMainLooper();
		assertError("context must instanceof Activity", "expand");
		assertFalse(calls.contains("onExpand") || calls.contains("pauseAdLoop"));
	}

	@Test
	public void openStartsSystemAppsOrTheBrowser() throws Exception {
		// mailto becomes a send intent carrying the address and subject; the second argument is
		// not needed for system schemes.
		page.open(enc("mailto:a@b.com?subject=Hi"), null);
		ShadowLooper.idleMainLooper();
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("a@b.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		page.open(enc("sms:10086"), null);
		ShadowLooper.idleMainLooper();
		assertEquals("10086", shadowOf(activity).getNextStartedActivity().getStringExtra("address"));
		page.open(enc("tel:10086"), null);
		ShadowLooper.idleMainLooper();
		Intent dial = shadowOf(activity).getNextStartedActivity();
		// tel opens the dialer, not a direct call.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
		assertTrue(calls.containsAll(Arrays.asList("onMail", "trackMail", "onSms", "trackSms", "onCall", "trackCall")));

		AdInfo info = new AdInfo();
		webView.setDeviceInfo(info);
		webView.setEventHandler((AdWebEventListener) app);
		webView.setTrackData("track-1");
		String landing = "http://localhost/landing?a=1&b=2";
		// "false" opens the in-app browser activity with the URL, tracking data and a transparent
		// flag, and hands it the event handler and device info through static fields.
		page.open(enc(landing), "false");
		ShadowLooper.idleMainLooper();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(AdBrowserView.class.getName(), browser.getComponent().getClassName());
		assertEquals(landing, browser.getStringExtra("browserurl"));
		assertEquals("track-1", browser.getStringExtra("downloadtrack"));
		assertTrue(browser.getBooleanExtra("istransparent", false));
		assertSame(app, AdBrowserView.browserEventListener);
		assertSame(info, AdBrowserView.adInfo);
		// "true" hands the URL to the system browser instead.
		page.open(enc(landing), "true");
		ShadowLooper.idleMainLooper();
		Intent system = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, system.getAction());
		assertEquals(landing, system.getDataString());
		assertTrue(calls.contains("onOpenUrl") && calls.contains("trackOpenUrl"));
	}

	@Test
	public void playVideoShowsPlayerAndPausesTheAdLoopUntilItCloses() throws Exception {
		String url = "http://localhost/v.mp4?x=1";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(url)), new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The video plays in a player dialog, and the ad loop stays paused until that dialog is
		// dismissed.
		page.playVideo(enc(url));
		ShadowLooper.idleMainLooper();
		VideoAdDialog video = (VideoAdDialog) ShadowDialog.getLatestDialog();
		assertTrue(video.isShowing());
		assertTrue(calls.containsAll(Arrays.asList("pauseAdLoop", "onPlayVideo", "trackPlayVideo")));
		assertFalse(calls.contains("resumeAdLoop"));
		video.dismiss();
		ShadowLooper.idleMainLooper();
		assertTrue(calls.contains("resumeAdLoop"));
	}

	@Test
	public void calendarPictureOrientationAndHide() throws Exception {
		// The start and end strings carry different offsets; each is converted to epoch
		// milliseconds on its own.
		page.createCalendarEvent("{\"summary\":\"Sale\",\"location\":\"Shop\",\"start\":\"2025-06-01T10:00-08:00\",\"end\":\"2025-06-01T12:30+01:00\"}");
		ShadowLooper.idleMainLooper();
		Intent event = shadowOf(activity).getNextStartedActivity();
		assertEquals("vnd.android.cursor.item/event", event.getType());
		assertEquals("Sale", event.getStringExtra("title"));
		assertEquals(OffsetDateTime.parse("2025-06-01T10:00-08:00").toInstant().toEpochMilli(), event.getLongExtra("beginTime", 0));
		assertEquals(OffsetDateTime.parse("2025-06-01T12:30+01:00").toInstant().toEpochMilli(), event.getLongExtra("endTime", 0));
		assertTrue(lastJs().contains("mraid.fireCalendarAddedEvent(true)"));
		assertTrue(calls.contains("onCalendarEvent") && calls.contains("trackCalendarEvent"));
		// Without a start time no event is added and the page hears false.
		page.createCalendarEvent("{\"summary\":\"Sale\",\"end\":\"2025-06-01T12:30+01:00\"}");
		ShadowLooper.idleMainLooper();
		assertTrue(lastJs().contains("mraid.fireCalendarAddedEvent(false)"));

		// A picture source that cannot be used reports false and never reaches the app.
		page.storePicture("no-such-picture");
		ShadowLooper.idleMainLooper();
		assertTrue(lastJs().contains("mraid.firePictureAddedEvent(false)"));
		assertFalse(calls.contains("onStorePicture"));

		// orientation properties apply only while expanded; a forced orientation wins
		int before = activity.getRequestedOrientation();
		// Orientation properties sent in the default state are ignored.
		page.setOrientationProperties("{\"forceOrientation\":\"landscape\"}");
		ShadowLooper.idleMainLooper();
		assertEquals(before, activity.getRequestedOrientation());
		page.expand("undefined", "{}");
		// Once expanded, a forced landscape takes effect.
		page.setOrientationProperties("{\"forceOrientation\":\"landscape\"}");
		ShadowLooper.idleMainLooper();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		page.expand("undefined", "{}");
		ShadowLooper.idleMainLooper();
		page.close();
		ShadowLooper.idleMainLooper();
		// Closing the expand gives back the orientation requested before it.
		assertEquals(before, activity.getRequestedOrientation());

		// Hide works only for interstitial placements, where it makes the view gone.
		webView.setPlacementType(PLACEMENT_TYPES.interstitial);
		page.hide();
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, webView.getVisibility());
	}

	@Test
	public void deviceEventsReachThePageAndTheApp() {
		webView.enableSensors();
		// Temperature 25 C is 77 F and 298.15 K; the magnetic field (0,30,-40) has magnitude 50.
		// The cases run in order, so the linear acceleration report carries the accelerometer's
		// earlier (0,0,9.8) as gravity and the gyroscope's pi rad/s as a 180 degree rotation rate.
		Object[][] cases = { { Sensor.TYPE_LIGHT, new float[] { 20f }, "'devicelight',{type:'devicelight',value:'dim',lightvalue:'20.000000'}" },
				{ Sensor.TYPE_PROXIMITY, new float[] { 1f }, "value:'near'" },
				{ Sensor.TYPE_PRESSURE, new float[] { 1013.5f }, "'atmpressure', value:'1013.500000'" },
				{ Sensor.TYPE_TEMPERATURE, new float[] { 25f }, "f:'77.000000',c:'25.000000',k:'298.150000'" },
				{ Sensor.TYPE_MAGNETIC_FIELD, new float[] { 0f, 30f, -40f }, "value:'50.0',x:'0.000000',y:'30.000000',z:'-40.000000'" },
				{ Sensor.TYPE_ACCELEROMETER, new float[] { 0f, 0f, 9.8f }, "'deviceorientation', { type:'deviceorientation',beta: " },
				{ Sensor.TYPE_GYROSCOPE, new float[] { (float) Math.PI, 0f, 0f }, "'deviceorientation'" },
				{ Sensor.TYPE_LINEAR_ACCELERATION, new float[] { 1f, 2f, 3f },
						"acceleration: { x: 1.000000, y: 2.000000, z: 3.000000 }, accelerationIncludingGravity: { x: 0.000000, y: 0.000000, z: 9.800000 }, rotationRate: { beta: 180.000000," } };
		for (Object[] c : cases) {
			Sensor sensor = sensors.getDefaultSensor((Integer) c[0]);
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, (float[]) c[1]).build(), sensor);
			assertTrue(lastJs(), lastJs().contains((String) c[2]));
		}
		// expand moves the view: its sensors keep reporting, expanded and after close
		Sensor light = sensors.getDefaultSensor(Sensor.TYPE_LIGHT);
		page.expand("undefined", "{}");
		ShadowLooper.idleMainLooper();
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[] { 97f }).build(), light);
		// Moving the view into the expand dialog keeps its sensor listeners registered.
		assertTrue(lastJs().contains("lightvalue:'97"));
		page.close();
		ShadowLooper.idleMainLooper();
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[] { 98f }).build(), light);
		assertTrue(lastJs().contains("lightvalue:'98"));
		webView.disableSensors();
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[] { 99f }).build(), light);
		// After disableSensors no further readings reach the page.
		assertFalse(lastJs().contains("lightvalue:'99"));

		webView.pushSensorSupport();
		// The support list is pushed straight to the page as a script.
		assertTrue(lastJs().contains("sdkDeviceInfo.setSupports({'devicemotion':true,'deviceorientation':true,'temperature':true"));
		page.supports();
		// The supports call is posted, so the app hears it only after the looper runs.
		assertFalse(calls.contains("supports"));
		ShadowLooper.idleMainLooper();
		assertTrue(calls.contains("supports"));

		// turning the device: gravity along x is landscape (90 and 80 degrees), along y portrait
		webView.setOrientationCallback((OrientationCallback) app);
		Sensor gravity = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// The first two readings have gravity mostly along x and the last along y; the last two
		// recorded calls must be landscape then portrait.
		for (float[] g : new float[][] { { -9.8f, 0f, 0f }, { -9.8f, 1.7f, 0f }, { 0f, 9.8f, 0f } }) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gravity, g).build(), gravity);
		}
		assertEquals(Arrays.asList("onOrientationChanged:" + Configuration.ORIENTATION_LANDSCAPE,
				"onOrientationChanged:" + Configuration.ORIENTATION_PORTRAIT), calls.subList(calls.size() - 2, calls.size()));
	}
}
