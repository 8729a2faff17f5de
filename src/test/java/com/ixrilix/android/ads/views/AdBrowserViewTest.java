/*
 * Robolectric tests of AdBrowserView, the in-app ad browser Activity. They cover opening a page,
 * the toolbar, the back key, link schemes, page dialogs, the file chooser, full-screen video,
 * downloads, the adchinasdk script bridge, calendar and vibration helpers, and sharing through QQ.
 * A dynamic proxy stands in for the app's AdActionListener and AdWebEventListener, recording each
 * call by method name. The listeners and AdInfo are set through static setters, so setUp installs
 * them before open() builds the Activity from an Intent. Helpers poll while idling the main
 * looper, because the toolbar, scripts and shortcuts appear only after posted work runs.
 */
package com.ixrilix.android.ads.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.ixrilix.android.ads.AdManager;
import com.ixrilix.android.ads.callback.AdActionListener;
import com.ixrilix.android.ads.listener.AdWebEventListener;
import com.ixrilix.android.ads.listener.JavascriptInterface;
import com.ixrilix.android.ads.model.AdInfo;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdBrowserViewTest {

	/**
	 * Start URL for most tests; it also appears as the Referer of links followed from it.
	 */
	private static final String PAGE = "http://localhost/page.html";

	/** What the app's callbacks heard, by method name (report codes appended). */
	private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
	private AdBrowserView browser;
	private AdWebView webView;
	private JavascriptInterface page;

	@Before
	public void setUp() {
		// Any method on either interface lands here; an Integer first argument is appended, so
		// report(270) is heard as report270.
		Object app = Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { AdActionListener.class, AdWebEventListener.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						heard.add(m.getName() + (args != null && args[0] instanceof Integer ? args[0] : ""));
						return null;
					}
				});
		// These setters are static, so the callbacks are in place before open() creates the
		// Activity.
		AdBrowserView.setBrowserCallback((AdActionListener) app);
		AdBrowserView.setBrowserEventListener((AdWebEventListener) app);
		AdInfo info = new AdInfo();
		// The page's loadsdkinfo reply carries this mid, as the bridge test checks.
		info.setMid("mid42");
		AdBrowserView.setAdListener(info);
	}

	private void open(String url, String downloadTrack) {
		// browserurl is the page to load; downloadtrack is the tracking URL stored with an apk
		// download, or null when there is none.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdBrowserView.class)
				.putExtra("browserurl", url).putExtra("downloadtrack", downloadTrack);
		browser = Robolectric.buildActivity(AdBrowserView.class, intent).setup().get();
		webView = browser.webView;
		// The bridge object the page reaches as adchinasdk, taken from the shadow WebView so tests
		// can call it as the page would.
		page = (JavascriptInterface) shadowOf(webView).getJavascriptInterface("adchinasdk");
	}

	/** The toolbar is built after the page starts loading. */
	private final BooleanSupplier toolbarBuilt = new BooleanSupplier() {
		public boolean getAsBoolean() { return browser.bottomBar != null; }
	};

	/** The page's last script contains this text. */
	private BooleanSupplier pageHeard(final String text) {
		return new BooleanSupplier() {
			public boolean getAsBoolean() { return lastJs().contains(text); }
		};
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Polls up to 1000 times at 10 ms, about 10 s in all, idling the main looper each turn; it
		// fails if the condition never holds.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}

	private String lastJs() {
		ShadowLooper.idleMainLooper();
		// The page's scripts are read from the last URL the WebView loaded, after posted work has
		// run.
		return shadowOf(webView).getLastLoadedUrl();
	}

	private Intent nextStarted() {
		// Idle first so that intents started from posted work are recorded.
		ShadowLooper.idleMainLooper();
		return shadowOf(browser).getNextStartedActivity();
	}

	private static void touch(View v, int action) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	// job 11
	@Test
	public void browseLoadsPageWithLoadingImageThenToolbarAndClosesOnBackKey() throws Exception {
		open(PAGE, null);
		// The start URL loads at once, and the loading image shows until the page finishes.
		assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
		assertEquals(View.VISIBLE, browser.loadingView.getVisibility());
		// Opening reports onBrowserOpen, then onBrowserOpened.
		assertEquals(Arrays.asList("onBrowserOpen", "onBrowserOpened"), heard);

		// The toolbar exists only after loading has begun, so wait for it before touching its
		// buttons.
		await(toolbarBuilt);
		assertNotNull(((BitmapDrawable) browser.backButton.getDrawable()).getBitmap());
		// Finishing the page drops the loading image and injects acsdk.js into the page.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, PAGE);
		assertNull(browser.loadingView);
		assertTrue(lastJs().contains("acsdk.js"));

		// The handle button toggles the toolbar: the first click detaches it (onToolbarHidden),
		// and the second brings it back (onToolbarShown).
		browser.handleButton.performClick();
		assertNull(browser.toolbarLayout.getParent());
		browser.handleButton.performClick();
		// Presses on back and forward report onBack and onForward.
		touch(browser.backButton, MotionEvent.ACTION_DOWN);
		touch(browser.forwardButton, MotionEvent.ACTION_DOWN);
		// With history, the back key goes back one page, is consumed, and keeps the browser open.
		shadowOf(webView).setCanGoBack(true);
		assertTrue(browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertFalse(browser.isFinishing());

		// Without history, the back key finishes the Activity, reporting onBrowserClosed and then
		// onBrowserClose.
		shadowOf(webView).setCanGoBack(false);
		browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(browser.isFinishing());
		assertEquals(Arrays.asList("onBrowserOpen", "onBrowserOpened", "onToolbarHidden", "onToolbarShown", "onBack",
				"onForward", "onBrowserClosed", "onBrowserClose"), heard);
	}

	@Test
	public void linksGoByScheme() {
		open(PAGE, null);
		WebViewClient client = shadowOf(webView).getWebViewClient();
		// An https link loads inside the WebView, sending the current page as Referer.
		client.shouldOverrideUrlLoading(webView, "https://localhost/next");
		assertEquals("https://localhost/next", shadowOf(webView).getLastLoadedUrl());
		assertEquals(PAGE, shadowOf(webView).getLastAdditionalHttpHeaders().get("Referer"));

		// A mailto link becomes an ACTION_SEND carrying the address and the subject taken from the
		// query.
		client.shouldOverrideUrlLoading(webView, "mailto:ann@example.com?subject=Hi");
		Intent mail = nextStarted();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("ann@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// An sms link puts the number in address and the body query in sms_body.
		client.shouldOverrideUrlLoading(webView, "sms:10086?body=hello");
		Intent sms = nextStarted();
		assertEquals("10086", sms.getStringExtra("address"));
		assertEquals("hello", sms.getStringExtra("sms_body"));
		// A tel link opens the dialer with the URL unchanged, and a market link is started with
		// that URL as its data.
		client.shouldOverrideUrlLoading(webView, "tel:10086");
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
		client.shouldOverrideUrlLoading(webView, "market://details?id=app");
		assertEquals("market://details?id=app", nextStarted().getDataString());
	}

	@Test
	public void pageAlertGeolocationFileChooserAndFullScreenView() throws Exception {
		open(PAGE, null);
		WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
		final List<Object> answers = new ArrayList<Object>();
		// An alert shows a dialog whose positive button confirms the JsResult.
		chrome.onJsAlert(webView, PAGE, "hello", new JsResult(new JsResult.ResultReceiver() {
			public void onJsResultComplete(JsResult r) { answers.add("alert " + r.getResult()); }
		}));
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		// The geolocation prompt's positive button grants the origin; the grant arrives only after
		// the looper idles.
		chrome.onGeolocationPermissionsShowPrompt("http://localhost",
				new GeolocationPermissions.Callback() {
					public void invoke(String origin, boolean allow, boolean retain) { answers.add(origin + " " + allow); }
				});
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("alert true", "http://localhost true"), answers);

		// The file chooser is started for a result, and a picked content URI is handed to the
		// page's callback.
		chrome.onShowFileChooser(webView, new ValueCallback<Uri[]>() {
			public void onReceiveValue(Uri[] uris) { answers.add(uris[0]); }
		}, null);
		Intent chooser = shadowOf(browser).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Uri picked = Uri.parse("content://files/1");
		shadowOf(browser).receiveResult(chooser, -1, new Intent().setData(picked));
		assertEquals(picked, answers.get(2));
		// the camera writes to the file it was given and may answer with an empty intent
		chrome.onShowFileChooser(webView, new ValueCallback<Uri[]>() {
			public void onReceiveValue(Uri[] uris) { answers.add(uris[0]); }
		}, null);
		chooser = shadowOf(browser).getNextStartedActivityForResult().intent;
		// The chooser's first extra intent is the camera. The photo file must exist for its URI to
		// be returned.
		Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertTrue(new File(photo.getPath()).createNewFile());
		shadowOf(browser).receiveResult(chooser, -1, new Intent());
		assertEquals(photo, answers.get(3));

		// A full-screen view hides the WebView and sits in customViewContainer; hiding it restores
		// the WebView and runs the view's callback.
		View video = new FrameLayout(browser);
		chrome.onShowCustomView(video, new WebChromeClient.CustomViewCallback() {
			public void onCustomViewHidden() { answers.add("hidden"); }
		});
		assertEquals(View.GONE, webView.getVisibility());
		assertEquals(video, browser.customViewContainer.getChildAt(0));
		chrome.onHideCustomView();
		assertEquals(View.VISIBLE, webView.getVisibility());
		assertEquals("hidden", answers.get(4));
	}

	// job 12
	@Test
	public void apkWithNoPageGoesToDownloadManagerOtherDownloadsToTheSystem() throws Exception {
		// External storage is reported as mounted before the download is handed to
		// DownloadManager.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String apk = "http://localhost/files/game.apk";
		open(apk, "http://localhost/track?id=7");
		// Robolectric counts the asked URL as loaded; a real WebView has no page when that URL is itself a download.
		ReflectionHelpers.setField(shadowOf(webView), "originalUrl", null);
		// An apk download while the browser shows no page is enqueued with DownloadManager, and
		// the browser then finishes.
		shadowOf(webView).getDownloadListener().onDownloadStart(apk, "ua", "attachment; filename=\"game.apk\"",
				"application/vnd.android.package-archive", 100);
		// One record file named ad_download_ plus the download id is written; the id sits between
		// the last underscore and the final four characters.
		String[] records = browser.getFilesDir().list(new FilenameFilter() {
			public boolean accept(File dir, String name) { return name.startsWith("ad_download_"); }
		});
		assertEquals(1, records.length);
		String record = records[0];
		long id = Long.parseLong(record.substring(record.lastIndexOf('_') + 1, record.length() - 4));
		DownloadManager.Request request = shadowOf((DownloadManager) browser.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
		// The request fetches the apk URL and saves it under the filename taken from
		// Content-Disposition.
		assertEquals(apk, shadowOf(request).getUri().toString());
		assertEquals("game.apk", shadowOf(request).getDestination().getLastPathSegment());
		// The record holds the track URL, Base64-encoded.
		byte[] track = Files.readAllBytes(new File(browser.getFilesDir(), record).toPath());
		assertEquals("http://localhost/track?id=7", new String(Base64.decode(track, Base64.DEFAULT)));
		assertTrue(browser.isFinishing());

		// With a page open, a video download goes to the system as a view Intent with its MIME
		// type, an apk is handed over the same way, and the browser stays open.
		open(PAGE, null);
		shadowOf(webView).getDownloadListener().onDownloadStart("http://localhost/clip.mp4", "ua", null, "video/mp4", 100);
		Intent view = nextStarted();
		assertEquals("video/mp4", view.getType());
		assertEquals("http://localhost/clip.mp4", view.getDataString());
		shadowOf(webView).getDownloadListener().onDownloadStart(apk, "ua", null, "application/vnd.android.package-archive", 100);
		assertEquals(apk, nextStarted().getDataString());
		assertFalse(browser.isFinishing());
	}

	// job 13
	@Test
	public void pageScriptReachesDeviceAppAndBrowser() throws Exception {
		open(PAGE, null);
		// supports() answers by calling sdkDeviceInfo.setSupports in the page.
		page.supports();
		assertTrue(lastJs().contains("sdkDeviceInfo.setSupports({"));
		// loadsdkinfo replies with SDK info that includes the mid from setUp.
		page.loadsdkinfo("");
		assertTrue(lastJs().contains("mid:'mid42'"));
		// openbysystem takes JSON and starts its url with the system.
		page.openbysystem("{\"url\":\"http://localhost/sys\"}");
		assertEquals("http://localhost/sys", nextStarted().getDataString());
		// openvideo takes a URL-encoded address, decodes it and opens it as video/mp4.
		page.openvideo("http%3A%2F%2Flocalhost%2Fv.mp4");
		Intent video = nextStarted();
		assertEquals("http://localhost/v.mp4", video.getDataString());
		assertEquals("video/mp4", video.getType());

		// addbookmark pins a shortcut to the URL; the pin shows up only after posted work runs, so
		// the test waits for it.
		page.addbookmark("http://localhost/mark");
		final ShortcutManager shortcuts = browser.getSystemService(ShortcutManager.class);
		await(new BooleanSupplier() {
			public boolean getAsBoolean() { return !shortcuts.getPinnedShortcuts().isEmpty(); }
		});
		assertEquals("http://localhost/mark", shortcuts.getPinnedShortcuts().get(0).getIntent().getDataString());

		// Every microphone sample reads 20000, a steady loud input that the blow detection reacts
		// to.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInShortArray(short[] buf, int off, int len, boolean blocking) {
				Arrays.fill(buf, off, off + len, (short) 20000);
				return len;
			}
		});
		// After startblow the page is sent a blow event, and endblow drops the detector.
		page.startblow();
		await(pageHeard("fireEvent('blow'"));
		page.endblow();
		ShadowLooper.idleMainLooper();
		assertNull(browser.blowDetector);

		// a link no installed app handles leaves the browser open
		shadowOf(browser.getApplication()).checkActivities(true);
		page.openbysystem("{\"url\":\"nohandler:x\"}");
		ShadowLooper.idleMainLooper();
		assertFalse(browser.isFinishing());
	}

	@Test
	public void calendarRecurrenceRules() {
		open(PAGE, null);
		// Each JSON recurrence must map to this RRULE; weekday numbers 1 and 3 become MO and WE.
		String[][] cases = {
				{ "{'frequency':'daily','interval':'1'}", "FREQ=DAILY;INTERVAL=1;" },
				{ "{'frequency':'weekly','daysInWeek':'1,3','interval':'2'}", "FREQ=WEEKLY;BYDAY=MO,WE;INTERVAL=2;" },
				{ "{'frequency':'monthly','daysInMonth':'15','interval':'1'}", "FREQ=MONTHLY;BYMONTHDAY=15;INTERVAL=1;" },
				{ "{'frequency':'yearly','monthsInYear':'6','interval':'1'}", "FREQ=YEARLY;BYMONTH=6;INTERVAL=1;" } };
		for (String[] c : cases) {
			page.addcalendar("{'summary':'Sale','start':'2030-01-02 10:00:00','end':'2030-01-02 11:30:00','recurrence':" + c[0] + "}");
			Intent event = nextStarted();
			assertEquals(c[1], event.getStringExtra("rrule"));
			assertEquals("Sale", event.getStringExtra("title"));
			// Start 10:00 and end 11:30 must arrive as times 90 minutes apart.
			assertEquals(90 * 60 * 1000L, event.getLongExtra("endTime", 0) - event.getLongExtra("beginTime", 0));
		}
	}

	@Test
	public void vibratePatternsAndReportCodes() {
		open(PAGE, null);
		Vibrator vibrator = (Vibrator) browser.getSystemService(Context.VIBRATOR_SERVICE);
		// A single number vibrates for that many milliseconds, while an array becomes a pattern
		// led by a 0 ms delay, so [100,200,300] gives 0,100,200,300.
		page.vibrate("500");
		ShadowLooper.idleMainLooper();
		assertEquals(500, shadowOf(vibrator).getMilliseconds());
		page.vibrate("[100,200,300]");
		ShadowLooper.idleMainLooper();
		assertTrue(Arrays.equals(new long[] { 0, 100, 200, 300 }, shadowOf(vibrator).getPattern()));
		page.vibrate("[500]");
		ShadowLooper.idleMainLooper();
		assertTrue(Arrays.equals(new long[] { 0, 500 }, shadowOf(vibrator).getPattern()));

		heard.clear();
		// report maps shareresponse to code 270, passes 12 through, and drops text that is
		// neither.
		page.report("shareresponse");
		page.report("12");
		page.report("not-a-code");
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("report270", "report12"), heard);
	}

	// job 22
	@Test
	public void shareFromPageSendsThroughQqAndTellsThePage() throws Exception {
		// Sharing through QQ is set up with this app id before the browser opens.
		AdManager.setQqAppId("qq-app-1");
		open(PAGE, null);
		await(toolbarBuilt);
		// Before any share content is set, share shows no dialog.
		page.share("");
		ShadowLooper.idleMainLooper();
		assertNull(ShadowDialog.getLatestDialog());

		// Setting share content gives the toolbar's share button the share icon; after pressing
		// it, the app has heard onStopLoading.
		page.setShareContent("{}");
		ShadowLooper.idleMainLooper();
		assertEquals(browser.shareIcon, ((BitmapDrawable) browser.shareButton.getDrawable()).getBitmap());
		touch(browser.shareButton, MotionEvent.ACTION_DOWN);
		assertTrue(heard.contains("onStopLoading"));

		page.share("");
		ShadowLooper.idleMainLooper();
		// The share dialog's bar has id 10001, and its second child's first child is the send
		// button.
		ViewGroup bar = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(10001);
		View send = ((ViewGroup) bar.getChildAt(1)).getChildAt(0);
		// A down then an up sends the share, and the page then gets a share event with result true
		// and media 3, the QQ friend id in SnsUtil.
		touch(send, MotionEvent.ACTION_DOWN);
		touch(send, MotionEvent.ACTION_UP);
		await(pageHeard("fireEvent('share'"));
		assertTrue(lastJs().contains("'result':true,'media':3"));
	}
}
