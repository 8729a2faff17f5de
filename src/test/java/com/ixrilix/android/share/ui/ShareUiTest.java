/*
 * Exercises the share UI in a Robolectric activity at xhdpi density: the DialogEdit compose screen
 * shown inside a ShareDialog, the ShareDialog close callback, and ToastUtil. open() builds a
 * DialogEdit whose friend callback always offers "bob" and whose UserEditListener records "send"
 * and "cancel" into events, then shows its view in a new ShareDialog. Thumbnails appear only after
 * looper work, so await() and awaitThumb() pump the main looper until a condition holds. serve()
 * gives a loopback URL for the map's "url" entry, and find() and touch() reach and press views
 * without knowing the layout tree.
 */
package com.ixrilix.android.share.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrilix.android.share.listener.IxrilixDialogEditShowFriendListener;
import com.ixrilix.android.share.listener.IxrilixShareDialogOnCloseListener;
import com.ixrilix.android.share.listener.UserEditListener;
import com.ixrilix.android.share.ui.friend.FriendListView;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class ShareUiTest {

	Activity activity;
	HttpServer server;
	/**
	 * Filled by the listener installed in open(); each test gets a fresh instance, so the
	 * send-count checks start from an empty list.
	 */
	final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		// Only tests that called serve() have a server to stop.
		if (server != null)
			server.stop(0);
	}

	static byte[] png() throws Exception {
		return ShareUiTest.class.getResourceAsStream("/com/ixrilix/android/share/assets/r_back.png").readAllBytes();
	}

	/**
	 * Binds port 0 on loopback so the OS picks a free port; any path returns body with its exact
	 * length.
	 */
	String serve(final byte[] body) throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange x) throws IOException {
				x.sendResponseHeaders(200, body.length);
				x.getResponseBody().write(body);
				x.close();
			}
		});
		server.start();
		return "http://localhost:" + server.getAddress().getPort() + "/a.png";
	}

	static void await(BooleanSupplier done) throws Exception {
		// Runs up to 500 rounds of idling the main looper and sleeping 10 ms, about five seconds,
		// then fails the test if the condition still does not hold.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	static void awaitThumb(final DialogEdit edit) throws Exception {
		await(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return edit.thumbView != null && edit.thumbView.getDrawable() != null;
			}
		});
	}

	/**
	 * Depth-first search that returns the first view, v itself included, that is an instance of
	 * type, or null if there is none.
	 */
	static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v))
			return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	static void touch(View v) {
		// Sends a down and then an up event, so a view that acts on touch events rather than
		// clicks sees a full press.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	DialogEdit open(HashMap<String, Object> map) {
		DialogEdit edit = new DialogEdit(activity, map, null, null, true, new IxrilixDialogEditShowFriendListener() {
			public void onShowFriend(DialogEdit e) {
				e.showFriendList(Arrays.asList("bob"));
			}
		});
		edit.setUserEditListener(new UserEditListener() {
			public void onSend() { events.add("send"); }
			public void onCancel() { events.add("cancel"); }
		});
		// Showing the built view in a ShareDialog attaches it to a window before the tests use it.
		new ShareDialog(activity).setContent(edit.buildView());
		return edit;
	}

	static HashMap<String, Object> map(Object... kv) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Every map defaults to SNS id "3" and type "img"; later pairs override these.
		map.put("SNSID", "3");
		map.put("type", "img");
		for (int i = 0; i < kv.length; i += 2)
			map.put((String) kv[i], kv[i + 1]);
		return map;
	}

	@Test
	public void editScreenJob() throws Exception {
		String url = serve(png());
		HashMap<String, Object> map = map("title", "T", "text", "x", "url", url);
		final DialogEdit edit = open(map);
		View root = edit.rootLayout;
		assertEquals("QQ好友", find(root.findViewById(DialogEdit.TITLE_BAR_ID), TextView.class).getText().toString());
		// The edit box starts as "#", the title, the text, the url and then "#"; with no url the
		// next test expects "#Tx#".
		String text = "#Tx" + url + "#";
		assertEquals(text, edit.editText.getText().toString());
		assertEquals(text.length() + "", edit.countView.getText().toString());

		awaitThumb(edit);
		int holder = edit.thumbHolder.getLayoutParams().width;
		// At xhdpi the holder is 80 pixels wide, and the loaded bitmap is scaled to that same
		// width.
		assertEquals(80, holder);
		assertEquals(holder, ((BitmapDrawable) edit.thumbView.getDrawable()).getBitmap().getWidth());
		// Clicking the thumbnail opens a preview dialog; clicking the preview image inside
		// imageContainer closes it again.
		edit.thumbHolder.performClick();
		Dialog preview = ShadowDialog.getLatestDialog();
		assertTrue(preview.isShowing());
		find(edit.imageContainer, PreviewImageView.class).performClick();
		assertFalse(preview.isShowing());

		find(root, ImageButton.class).performClick();
		Dialog friends = ShadowDialog.getLatestDialog();
		// Choosing row 0, bob, appends "@bob " to the text and closes the friend dialog.
		find(friends.getWindow().getDecorView(), FriendListView.class).performItemClick(null, 0, 0);
		assertEquals(text + "@bob ", edit.editText.getText().toString());
		assertFalse(friends.isShowing());

		touch((View) edit.sendButton.getParent());
		// Sending stores the edit text, with a leading space, under "userextra" in the caller's
		// own map.
		assertEquals(" " + text + "@bob ", map.get("userextra"));
		touch((View) edit.backButton.getParent());
		assertEquals(Arrays.asList("send", "cancel"), events);

		// a picture taller than the screen shows, scrollable, in the preview only
		ByteArrayOutputStream tallPng = new ByteArrayOutputStream();
		// At 3000 pixels the image is taller than the screen, so the preview wraps it in a
		// ScrollView and imageContainer holds no inline preview.
		Bitmap.createBitmap(50, 3000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, tallPng);
		DialogEdit tall = open(map("title", "T", "text", "x", "btye", tallPng.toByteArray()));
		awaitThumb(tall);
		tall.thumbHolder.performClick();
		View shown = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertNotNull(find(find(shown, ScrollView.class), PreviewImageView.class));
		assertNull(find(tall.imageContainer, PreviewImageView.class));
	}

	@Test
	public void countPast140IsRedAndNegativeAndBlocksSend() throws Exception {
		final DialogEdit edit = open(map("title", "T", "text", "x", "btye", png()));
		assertEquals("#Tx#", edit.editText.getText().toString());
		assertEquals("4", edit.countView.getText().toString());
		awaitThumb(edit);

		View send = (View) edit.sendButton.getParent();
		// The count shows the length while it stays within 140, and 140 minus the length past
		// that: 141 characters give -1, shown in red, and send does nothing.
		edit.editText.setText(new String(new char[141]).replace('\0', 'a'));
		assertEquals("-1", edit.countView.getText().toString());
		assertEquals(Color.RED, edit.countView.getCurrentTextColor());
		touch(send);
		assertTrue(events.isEmpty());

		edit.editText.setText(new String(new char[140]).replace('\0', 'a'));
		assertEquals("140", edit.countView.getText().toString());
		assertEquals(Color.BLACK, edit.countView.getCurrentTextColor());
		// Two touches record one "send", so a press after a send has gone through is ignored.
		touch(send);
		touch(send);
		assertEquals(Arrays.asList("send"), events);
	}

	@Test
	public void sharePopupReportsCloseOnceJob() {
		ShareDialog popup = new ShareDialog(activity);
		final int[] closed = {0};
		popup.setOnCloseListener(new IxrilixShareDialogOnCloseListener() {
			public void onDialogClosed() {
				closed[0]++;
			}
		});
		popup.setContent(new TextView(activity));
		assertTrue(popup.isShowing());
		// Replacing content while the dialog is showing keeps it open and reports no close.
		popup.setContent(new TextView(activity));
		ShadowLooper.idleMainLooper();
		assertTrue(popup.isShowing());
		assertEquals(0, closed[0]);
		// Only the real dismiss fires the close listener, and it fires exactly once.
		popup.dismiss();
		ShadowLooper.idleMainLooper();
		assertFalse(popup.isShowing());
		assertEquals(1, closed[0]);
	}

	@Test
	public void toastJob() throws Exception {
		// With the last flag true the toast carries a ProgressBar beside its text, and it is
		// cancelled by itself within the await window.
		ToastUtil.show("hi", activity, 200, true);
		final Toast toast = ShadowToast.getLatestToast();
		assertNotNull(find(toast.getView(), ProgressBar.class));
		assertEquals("hi", find(toast.getView(), TextView.class).getText().toString());
		await(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return shadowOf(toast).isCancelled();
			}
		});

		// With the flag false the toast has no ProgressBar.
		ToastUtil.show("plain", activity, Toast.LENGTH_SHORT, false);
		assertNull(find(ShadowToast.getLatestToast().getView(), ProgressBar.class));
	}
}
