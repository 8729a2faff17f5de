/*
 * Drives QqFriendSdkAdapter inside a Robolectric activity and checks the single finish report it
 * gives for each share type. share() builds the parameter map, starts the share and pumps the main
 * looper until the listener has added a report. A loopback HTTP server started before each test
 * serves the bundled PNG, so image URLs return real bytes. installQq() registers the QQ package,
 * which changes how image shares end, and tempImage() names the file that local image reports
 * point at.
 */
package com.ixrilix.android.share.adapter.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.ixrilix.android.share.listener.IxrilixShareFinishListener;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QqShareTest {

	Activity activity;
	HttpServer server;
	byte[] png;
	String imgUrl;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		png = getClass().getResourceAsStream("/com/ixrilix/android/share/assets/r_back.png").readAllBytes();
		// Port 0 lets the OS pick a free loopback port; the real port is read back after start()
		// to build imgUrl.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange x) throws IOException {
				x.sendResponseHeaders(200, png.length);
				x.getResponseBody().write(png);
				x.close();
			}
		});
		server.start();
		imgUrl = "http://localhost:" + server.getAddress().getPort() + "/a.png";
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * Only the package name is set; the tests treat the presence of this package as QQ being
	 * installed.
	 */
	void installQq() {
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		qq.applicationInfo = new ApplicationInfo();
		qq.applicationInfo.packageName = qq.packageName;
		shadowOf(activity.getPackageManager()).installPackage(qq);
	}

	/** Runs the share as an app does and returns its one finish report. */
	String share(Object... kv) throws Exception {
		// Every share carries these defaults; the kv pairs are applied after them, so a caller can
		// override any of them.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("AppKey", "1001");
		map.put("title", "T");
		map.put("text", "x");
		for (int i = 0; i < kv.length; i += 2)
			map.put((String) kv[i], kv[i + 1]);
		final List<String> results = new ArrayList<String>();
		QqFriendSdkAdapter adapter = new QqFriendSdkAdapter(activity, map);
		adapter.setShareFinishListener(new IxrilixShareFinishListener() {
			public void onShareFinish(boolean ok, String sns, String msg) {
				results.add(ok + " " + sns + " " + msg);
			}
		});
		adapter.startShare();
		// Polls up to 500 times with 10 ms sleeps, about five seconds, because the report may not
		// arrive during startShare(); each round runs work posted to the main looper.
		for (int i = 0; i < 500 && results.isEmpty(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		// The extra wait and idle let a second report arrive, so the size check below catches a
		// listener that is called twice.
		Thread.sleep(100);
		ShadowLooper.idleMainLooper();
		assertEquals(1, results.size());
		return results.get(0);
	}

	String tempImage() {
		// Prefers the external cache dir and falls back to the internal one; image reports are
		// expected to name this path.
		File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
		return dir.getPath() + "/qq_share_temp.jpg";
	}

	@Test
	public void qqFriendShareJob() throws Exception {
		// A report is the ok flag, the SNS id and the message; here the message is req_type 1, a
		// link, followed by the page url.
		assertEquals("true 3 1 http://page.example/a", share("type", "html", "url", "http://page.example/a"));
		TextView toast = (TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0)).getChildAt(0);
		assertEquals("分享成功", toast.getText().toString());
	}

	@Test
	public void eachTypeReachesQqWithItsBundle() throws Exception {
		assertEquals("true 3 2 http://click.example/",
		        share("type", "audio", "url", "http://music.example/a.mp3", "clickurl", "http://click.example/"));
		assertEquals("true 3 1 http://click.example/", share("type", "video", "url", "", "clickurl", "http://click.example/"));
		// From here QQ counts as installed, so image shares end with req_type 5 and the temp file
		// path.
		installQq();
		assertEquals("true 3 5 " + tempImage(), share("type", "img", "url", imgUrl));
		// Deleting the file proves that the byte share below writes it anew instead of reusing the
		// file left by the url share.
		assertTrue(new File(tempImage()).delete());
		assertEquals("true 3 5 " + tempImage(), share("type", "img", "btye", png));
		assertTrue(new File(tempImage()).isFile());
	}

	@Test
	public void withoutQqTheShareFallsBackOrFails() throws Exception {
		// Without QQ, an image url is shared as a plain link to that url, while raw bytes fail
		// with an error report and leave no temp file.
		assertEquals("true 3 1 " + imgUrl, share("type", "img", "url", imgUrl));
		assertEquals("false 3 Qq未安装，不支持分享二进制图片", share("type", "img", "btye", png));
		assertFalse(new File(tempImage()).exists());
	}
}
