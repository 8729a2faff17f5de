/*
 * Drives the ad dialogs (interstitial, timed full-screen web ad, plain video player, video ad and
 * the embedded web ad dialog) on an emulated 720x1280 px screen, which is 360x640 dp at xhdpi's 2x
 * density. Each test builds a fresh activity, wires an App recorder as every listener, shows a
 * dialog and advances the main looper with idle so posted work and timers run. The system events a
 * device would send, such as surface creation, web client callbacks, taps and back keys, are fed
 * in by hand. Tests then compare the recorded callback names and their order.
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
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixrilix.android.ads.callback.AdLoadListener;
import com.ixrilix.android.ads.callback.AdPlayListener;
import com.ixrilix.android.ads.callback.AdTouchHandler;
import com.ixrilix.android.ads.callback.BackListener;
import com.ixrilix.android.ads.callback.DismissListener;
import com.ixrilix.android.ads.callback.ResourceCallback;
import com.ixrilix.android.ads.callback.ScreenCallback;
import com.ixrilix.android.ads.listener.JavascriptInterface;
import com.ixrilix.android.ads.model.AdInfo2;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AdDialogsTest {

	/** The app's side: every callback it hands to the dialogs, recorded in order. */
	static class App implements AdTouchHandler, AdLoadListener, DismissListener, AdPlayListener, ScreenCallback,
			BackListener, ResourceCallback {
		/**
		 * Every recording callback appends one entry here in call order, so a test can compare the
		 * whole sequence with one toString check.
		 */
		final List<String> calls = new ArrayList<String>();

		/**
		 * Returning false leaves the touch for the views themselves to handle, which is how the
		 * taps below reach the landing-page logic.
		 */
		public boolean handleTouch(View v, MotionEvent event) { return false; }
		/**
		 * The source enum's toString shows up in expected strings, so the dialog that opened the
		 * landing page is checked by name.
		 */
		public void openBrowser(View v, FIX_ID from, String clickTracking, boolean byUser) { calls.add("open " + from + " " + clickTracking); }
		public String getClickTracking() { return "http://localhost/click"; }
		public void handleFsEvent(boolean byUser) { calls.add("fsEvent " + byUser); }
		public void success(AdInfo2 adInfo) { calls.add("success"); }
		public void onDefaultState() { calls.add("default"); }
		public void onDismiss() { calls.add("dismiss"); }
		public void onProgress(int total, int left, int w, int h) { calls.add("progress " + total + " " + left + " " + w + "x" + h); }
		public void onStop() { calls.add("stop"); }
		public void dismiss() { calls.add("timer"); }
		public void onClose() { calls.add("close"); }
		/**
		 * Browser open and close are deliberately not recorded, so they never appear in any
		 * expected call list.
		 */
		public void onBrowserOpen() { }
		public void onBrowserClose() { }
		public void onBackKey() { calls.add("back"); }
		public void onPlaybackStart() { calls.add("playbackStart"); }
		public void onVideoStarted() { calls.add("started"); }
		public void onVideoClosed() { calls.add("closed"); }
		public void onVideoCompleted() { calls.add("completed"); }
		public void onVideoError() { calls.add("error"); }
	}

	private static Activity activity() {
		// setup runs create, start and resume, so the activity can host dialogs and take
		// orientation requests.
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static void idle(long ms) {
		// Runs every main-looper task due within ms of emulated time; idle(0) runs only what is
		// already posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static AdInfo2 ad(String width, String height) {
		// Width and height are strings, as the ad model takes them, so tests can also pass empty
		// or non-numeric sizes.
		AdInfo2 ad = new AdInfo2();
		ad.setContent("<p>ad</p>");
		ad.setWidth(width);
		ad.setHeight(height);
		return ad;
	}

	private static void tap(View v) {
		// An ACTION_UP alone, with no DOWN before it, at (5,5); the code under test treats this as
		// a tap.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	private static void pressBack(android.app.Dialog d) {
		// Sends both halves, because a dialog acts on the back key when it is released, not when
		// it is pressed.
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static String video(Context context, String url, int durationMs) {
		// Registers the URL with the media player shadow so that preparing it succeeds and reports
		// durationMs; the 0 is the preparation delay, so prepare completes at once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(url)), new MediaInfo(durationMs, 0));
		return url;
	}

	private static String badVideo(Context context) {
		String url = "http://localhost/bad.mp4";
		// The shadow throws this IOException when the URL is set as a data source, as for a file
		// that cannot be read.
		ShadowMediaPlayer.addException(DataSource.toDataSource(context, Uri.parse(url)), new IOException("unreadable"));
		return url;
	}

	/** The system's part: the surface comes up, and its size follows at once. */
	private static void createSurface(SurfaceView surface) {
		SurfaceHolder holder = surface.getHolder();
		// Iterates over a copy because a callback may add or remove holder callbacks while it
		// runs. 720x405 is the 16:9 size used in the video ad tests.
		for (SurfaceHolder.Callback c : new ArrayList<SurfaceHolder.Callback>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
			c.surfaceCreated(holder);
			c.surfaceChanged(holder, 0, 720, 405);
		}
	}

	/** The system's part when the app goes to the background. */
	private static void destroySurface(SurfaceView surface) {
		for (SurfaceHolder.Callback c : new ArrayList<SurfaceHolder.Callback>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
			c.surfaceDestroyed(surface.getHolder());
		}
	}

	/** Job 14. */
	@Test
	public void interstitialFillsScreenShowsCloseOpensLandingAndCloses() {
		Activity activity = activity();
		// Records a sensor-driven orientation so the test can check that closing restores it after
		// the portrait lock.
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		App app = new App();
		ExpandDialog dialog = new ExpandDialog(activity, ad("320", "480"));
		// With 1 as the first argument the dialog asks for portrait while shown; 720x1280 is the
		// screen size, which becomes the web view's width.
		dialog.setScreenInfo(1, 720, 1280);
		dialog.setExpandListener(app);
		dialog.setStateListener(app);
		dialog.setDismissListener(app);
		dialog.show();
		idle(0);

		AdWebView web = dialog.webView;
		assertEquals("<p>ad</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
		assertEquals(720, web.getLayoutParams().width);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		// The close button stays hidden until the page reports progress; 60 percent is enough to
		// reveal it.
		assertEquals(View.GONE, dialog.closeButton.getVisibility());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 60);
		idle(0);
		assertEquals(View.VISIBLE, dialog.closeButton.getVisibility());

		// The tap opens the landing page before the close, which explains why "open" comes first
		// in the expected list.
		tap(web);
		dialog.closeButton.performClick();
		assertFalse(dialog.isShowing());
		// The dismiss listener fires before the state listener's return to the default state.
		assertEquals("[open ExpandDialog http://localhost/click, dismiss, default]", app.calls.toString());
		// Closing gives back the orientation that was requested before the dialog showed.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
	}

	/** Job 14: a load error, the back key and the page's own close each end the interstitial. */
	@Test
	public void interstitialClosesOnErrorBackKeyAndPageClose() {
		Activity activity = activity();
		App app = new App();
		ExpandDialog dialog = new ExpandDialog(activity, ad("320", "480"));
		dialog.setScreenInfo(0, 720, 1280);
		dialog.setStateListener(app);
		dialog.show();
		idle(0);
		AdWebView web = dialog.webView;
		// -2 is the web client's host-lookup error code; any load error dismisses the
		// interstitial.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "unreachable", "http://localhost/ad");
		assertFalse(dialog.isShowing());
		// Only "default" appears because this dialog has a state listener but no dismiss listener.
		assertEquals("[default]", app.calls.toString());

		app.calls.clear();
		dialog = new ExpandDialog(activity, ad("320", "480"));
		dialog.setScreenInfo(0, 720, 1280);
		dialog.setStateListener(app);
		dialog.show();
		idle(0);
		pressBack(dialog);
		assertFalse(dialog.isShowing());
		assertEquals("[default]", app.calls.toString());

		AdInfo2 mraid = ad("320", "480");
		mraid.setMraid(true);
		dialog = new ExpandDialog(activity, mraid);
		dialog.setScreenInfo(0, 720, 1280);
		// This MRAID dialog gets only a dismiss listener, so the page's own close records
		// "dismiss" and nothing else.
		dialog.setDismissListener(app);
		dialog.show();
		idle(0);
		app.calls.clear();
		((JavascriptInterface) shadowOf(dialog.webView).getJavascriptInterface("adchinasdk")).close();
		// The bridge close is posted, so it needs a looper pass before the dialog is gone.
		idle(0);
		assertFalse(dialog.isShowing());
		assertEquals("[dismiss]", app.calls.toString());
	}

	/** Job 15. */
	@Test
	public void fullScreenCountsDownReportsProgressAndClosesOnTap() {
		Activity activity = activity();
		App app = new App();
		FullScreenAdDialog dialog = new FullScreenAdDialog(activity, ad("320", "480"));
		dialog.setSize(1, 720, 1280);
		// A 3 second countdown, with progress reported per second at the 720x1280 size given to
		// setSize.
		dialog.setCountDownSeconds(3);
		dialog.setPlayListener(app);
		dialog.setCompleteListener(app);
		dialog.setCloseListener(app);
		dialog.show();
		// Right after show the label still reads the full 3 seconds.
		assertEquals(" 广告剩余 3 秒 ", dialog.countDownView.getText().toString());
		// Whole seconds left, truncated: the first tick comes a moment after the start.
		idle(0);
		assertEquals(" 广告剩余 2 秒 ", dialog.countDownView.getText().toString());
		idle(1000);
		assertEquals(" 广告剩余 1 秒 ", dialog.countDownView.getText().toString());

		ViewGroup root = (ViewGroup) dialog.countDownView.getParent();
		// Show and hide of the close control are posted messages; the control is added as a third
		// child of the countdown's parent and removed again.
		dialog.postShowCloseMessage();
		idle(0);
		assertEquals(3, root.getChildCount());
		assertNotNull(((ImageView) root.getChildAt(2)).getDrawable());
		dialog.postHideCloseMessage();
		idle(0);
		assertEquals(2, root.getChildCount());

		// Another 2000 ms brings the count to 0 and the last progress report; only then does the
		// tap close.
		idle(2000);
		tap(dialog.webView);
		assertFalse(dialog.isShowing());
		// Progress counts 2, 1 and 0 left of 3. The tap is reported with byUser false, then the
		// close and stop listeners follow in that order.
		assertEquals("[progress 3 2 720x1280, progress 3 1 720x1280, progress 3 0 720x1280, fsEvent false, close, stop]",
				app.calls.toString());
	}

	/** Job 16. */
	@Test
	public void videoPlayerShowsBufferingBoxAndClosesOnCompletionOrError() {
		Activity activity = activity();
		String url = video(activity, "http://localhost/clip.mp4", 3000);
		VideoAdDialog dialog = new VideoAdDialog(activity, url);
		dialog.show();
		idle(0);
		// The buffering text shows until the surface exists and playback starts.
		assertEquals("正在缓冲...", dialog.loadingText.getText().toString());
		SurfaceView surface = (SurfaceView) ((ViewGroup) dialog.loadingText.getParent()).getChildAt(0);
		// The player box is 4:3 across the full width: 720 wide gives 720*3/4 = 540 high.
		assertEquals(720, surface.getLayoutParams().width);
		assertEquals(540, surface.getLayoutParams().height);
		// Playback cannot begin until the surface is created, so the dialog waits for this system
		// callback.
		createSurface(surface);
		idle(0);
		assertEquals(View.GONE, dialog.loadingText.getVisibility());
		assertTrue(dialog.player.isPlaying());
		// 3000 ms is the registered clip length; completion closes the dialog.
		idle(3000);
		assertFalse(dialog.isShowing());

		dialog = new VideoAdDialog(activity, url);
		dialog.show();
		idle(0);
		createSurface((SurfaceView) ((ViewGroup) dialog.loadingText.getParent()).getChildAt(0));
		idle(0);
		ShadowMediaPlayer player = Shadow.extract(dialog.player);
		// Error code 1 is MediaPlayer's unknown error; any error listener call closes the player.
		player.invokeErrorListener(1, 0);
		assertFalse(dialog.isShowing());

		// A source that fails when it is set closes the dialog at once, without any surface.
		dialog = new VideoAdDialog(activity, badVideo(activity));
		dialog.show();
		idle(0);
		assertFalse(dialog.isShowing());
	}

	/** Job 17. */
	@Test
	public void videoAdPlaysShowsCloseAfterCountdownTapOpensLandingAndBackCloses() {
		Activity activity = activity();
		App app = new App();
		AdInfo2 ad = ad("640", "360");
		ad.setVideoUrl(video(activity, "http://localhost/ad.mp4", 20000));
		// The static create listener sets each new player to report 640x360 and to fail on calls
		// made in the wrong state.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer mp, ShadowMediaPlayer shadow) {
				ReflectionHelpers.setField(shadow, "videoWidth", 640);
				ReflectionHelpers.setField(shadow, "videoHeight", 360);
				// a call in the wrong state fails as on a device
				shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			}
		});
		VideoDialog dialog = new VideoDialog(activity, ad);
		dialog.setActionListener(app);
		dialog.setBackListener(app);
		dialog.setVideoStateListener(app);
		dialog.show();
		idle(0);
		// The surface is the first child of the close button's parent.
		SurfaceView surface = (SurfaceView) ((ViewGroup) dialog.closeButton.getParent()).getChildAt(0);
		// 640x360 fitted to the 720 px width keeps its ratio: 720*360/640 = 405 high.
		assertEquals(720, surface.getLayoutParams().width);
		assertEquals(405, surface.getLayoutParams().height);
		createSurface(surface);
		idle(0);
		assertTrue(dialog.mediaPlayer.isPlaying());
		assertEquals(View.GONE, dialog.closeButton.getVisibility());
		// The close button appears only after a countdown; by 5000 ms into playback it is visible.
		idle(5000);
		assertEquals(View.VISIBLE, dialog.closeButton.getVisibility());

		// A tap while playing pauses the video and opens the landing page once.
		tap(surface);
		assertFalse(dialog.mediaPlayer.isPlaying());
		dialog.resumeVideo();
		assertTrue(dialog.mediaPlayer.isPlaying());
		// to the background, a tap on the way, and back: it plays again
		destroySurface(surface);
		// This tap, made while the surface is gone, adds no second "open" to the expected list.
		tap(surface);
		createSurface(surface);
		idle(0);
		assertTrue(dialog.mediaPlayer.isPlaying());
		pressBack(dialog);
		assertFalse(dialog.isShowing());
		// Back closes the ad; the close callback comes last, after the back callback.
		assertEquals("[playbackStart, started, open VideoDialog http://localhost/click, back, closed]", app.calls.toString());
	}

	/** Job 17: a repeating ad plays again; otherwise completion and a bad source end it with their callbacks. */
	@Test
	public void videoAdRepeatsCompletesAndReportsErrors() {
		Activity activity = activity();
		App app = new App();
		// No wrong-state emulation here, so looping and completion run without state checks.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer mp, ShadowMediaPlayer shadow) {
				ReflectionHelpers.setField(shadow, "videoWidth", 640);
				ReflectionHelpers.setField(shadow, "videoHeight", 360);
			}
		});
		AdInfo2 ad = ad("640", "360");
		ad.setVideoUrl(video(activity, "http://localhost/loop.mp4", 2000));
		ad.setRepeat(true);
		VideoDialog dialog = new VideoDialog(activity, ad);
		dialog.setVideoStateListener(app);
		dialog.show();
		idle(0);
		createSurface((SurfaceView) ((ViewGroup) dialog.closeButton.getParent()).getChildAt(0));
		idle(0);
		MediaPlayer first = dialog.mediaPlayer;
		// 2500 ms is past the 2000 ms clip, so a repeating ad has already finished once and
		// restarted.
		idle(2500);
		assertTrue(dialog.isShowing());
		// the same player, on the same surface, plays again
		assertSame(first, dialog.mediaPlayer);
		assertTrue(dialog.mediaPlayer.isPlaying());
		dialog.dismiss();

		ad.setRepeat(false);
		dialog = new VideoDialog(activity, ad);
		dialog.setVideoStateListener(app);
		dialog.show();
		idle(0);
		app.calls.clear();
		createSurface((SurfaceView) ((ViewGroup) dialog.closeButton.getParent()).getChildAt(0));
		// Non-repeating, the same 2500 ms ends the ad, reporting completion and then close.
		idle(2500);
		assertFalse(dialog.isShowing());
		assertEquals("[completed, closed]", app.calls.toString());

		app.calls.clear();
		ad.setVideoUrl(badVideo(activity));
		dialog = new VideoDialog(activity, ad);
		dialog.setVideoStateListener(app);
		dialog.show();
		idle(0);
		assertFalse(dialog.isShowing());
		// An unreadable source reports error then close, without playback ever starting.
		assertEquals("[error, closed]", app.calls.toString());
	}

	/** The fitting rules: the video ad keeps the creative's ratio (width- or height-bound), the player a 4:3 box. */
	@Test
	@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
	public void videoBoxesFitTheScreen() {
		Activity activity = activity();
		AdInfo2 tall = ad("300", "600");
		tall.setVideoUrl(video(activity, "http://localhost/tall.mp4", 1000));
		VideoDialog dialog = new VideoDialog(activity, tall);
		dialog.show();
		idle(0);
		View surface = ((ViewGroup) dialog.closeButton.getParent()).getChildAt(0);
		// The screen is 1280x720 px in landscape. 300x600 is height-bound: 720 high, so
		// 720*300/600 = 360 wide.
		assertEquals(360, surface.getLayoutParams().width);
		assertEquals(720, surface.getLayoutParams().height);
		// no width and a height that is no number: the whole screen
		AdInfo2 unsized = ad("", "tall");
		unsized.setVideoUrl(tall.getVideoUrl());
		dialog = new VideoDialog(activity, unsized);
		dialog.show();
		idle(0);
		surface = ((ViewGroup) dialog.closeButton.getParent()).getChildAt(0);
		// With no usable size the video ad takes the whole 1280x720 screen.
		assertEquals(1280, surface.getLayoutParams().width);
		assertEquals(720, surface.getLayoutParams().height);

		VideoAdDialog player = new VideoAdDialog(activity, video(activity, "http://localhost/p.mp4", 1000));
		player.show();
		idle(0);
		View box = ((ViewGroup) player.loadingText.getParent()).getChildAt(0);
		// The 4:3 player box is height-bound in landscape: 720 high gives 720*4/3 = 960 wide.
		assertEquals(960, box.getLayoutParams().width);
		assertEquals(720, box.getLayoutParams().height);
	}

	/** At a fractional density the close controls keep 50dp; the web ad takes its configured size. */
	@Test
	@Config(qualifiers = "hdpi")
	public void closeControlsKeepTheirSizeAndWebAdItsConfiguredSize() {
		Activity activity = activity();
		AdDialogConfig config = new AdDialogConfig();
		config.width = 300;
		config.height = 200;
		AdWebView web = new AdWebView(activity);
		WebAdDialog webAd = new WebAdDialog(activity, web, config);
		webAd.show();
		// The web ad keeps the configured 300x200 as its layout size.
		assertEquals(300, web.getLayoutParams().width);
		assertEquals(200, web.getLayoutParams().height);
		// At hdpi's 1.5 density, 50dp is 75 px for each close control checked here.
		assertEquals(75, ((ImageView) ReflectionHelpers.getField(webAd, "closeButton")).getMinimumHeight());

		ExpandDialog interstitial = new ExpandDialog(activity, ad("320", "480"));
		interstitial.setScreenInfo(0, 480, 800);
		interstitial.show();
		assertEquals(75, interstitial.closeButton.getMinimumHeight());
		AdInfo2 ad = ad("640", "360");
		ad.setVideoUrl(video(activity, "http://localhost/d.mp4", 1000));
		VideoDialog video = new VideoDialog(activity, ad);
		video.show();
		assertEquals(75, video.closeButton.getMinimumHeight());
	}

	/** Pause stops the ad's sensors and countdown, resume starts them again. */
	@Test
	public void pauseAndResume() {
		Activity activity = activity();
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// An accelerometer must exist for the web view to register its listener on resume.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ExpandDialog interstitial = new ExpandDialog(activity, ad("320", "480"));
		interstitial.setScreenInfo(0, 720, 1280);
		interstitial.show();
		idle(0);
		AdWebView web = interstitial.webView;
		interstitial.resume();
		// The web view's accelerometer listener is registered on resume and removed on pause.
		assertTrue(shadowOf(sensors).hasListener(web.accelListener));
		interstitial.pause();
		assertFalse(shadowOf(sensors).hasListener(web.accelListener));
		interstitial.dismiss();

		FullScreenAdDialog fullScreen = new FullScreenAdDialog(activity, ad("320", "480"));
		fullScreen.setSize(1, 720, 1280);
		fullScreen.show();
		idle(0);
		web = fullScreen.webView;
		fullScreen.resumeWebView();
		assertTrue(shadowOf(sensors).hasListener(web.accelListener));
		fullScreen.pauseWebView();
		assertFalse(shadowOf(sensors).hasListener(web.accelListener));
		// Pausing stops the countdown: the first tick already made the label 4, and 3000 ms paused
		// leave it there.
		fullScreen.pauseFs();
		idle(3000);
		assertEquals(" 广告剩余 4 秒 ", fullScreen.countDownView.getText().toString());
		fullScreen.resumeFs();
		idle(1500);
		// After resume the countdown runs again and 1500 ms takes it down one more second.
		assertEquals(" 广告剩余 3 秒 ", fullScreen.countDownView.getText().toString());
	}

	/** The expanded ad's close button runs the bridge close. */
	@Test
	public void expandedAdCloseRunsTheBridgeClose() {
		Activity activity = activity();
		final List<String> calls = new ArrayList<String>();
		AdDialogConfig config = new AdDialogConfig();
		// With useCustomClose false the dialog adds its own close image as the second child of the
		// content layout.
		config.useCustomClose = false;
		config.backAction = new Runnable() {
			public void run() { calls.add("bridge close"); }
		};
		WebAdDialog dialog = new WebAdDialog(activity, new AdWebView(activity), config);
		dialog.show();
		idle(0);
		ImageView close = (ImageView) dialog.contentLayout.getChildAt(1);
		assertNotNull(close.getDrawable());
		close.performClick();
		assertEquals("[bridge close]", calls.toString());
		// The close click only runs the bridge action; the dialog stays open for the bridge to
		// close.
		assertTrue(dialog.isShowing());
	}
}
