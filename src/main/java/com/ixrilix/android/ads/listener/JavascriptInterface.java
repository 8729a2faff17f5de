/*
 * Exposes methods the page's JavaScript can call and turns each into work for the Java side.
 * Rich-media actions become Message codes sent to the shared MraidMessageHandler. JSON property
 * strings are first flattened to string Bundles, and a parse failure is sent as an error message
 * in place of the action. Storing a picture downloads and inserts it on the calling thread before
 * reporting. The legacy actions are wrapped in Runnables posted to the same handler and are
 * dropped while no legacy listener is set.
 */
package com.ixrilix.android.ads.listener;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;

import com.ixrilix.android.ads.util.LogUtil;
import com.ixrilix.android.ads.views.MraidMessageHandler;

import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 网页脚本对象 window.adchinasdk。脚本调用在 binder 线程上到达：MRAID 动作转成 MraidMessageHandler 消息
 * 1000-1011（Bundle 键即 mraid 属性名，值为字符串），老版本 SDK 动作投递到 UI 线程交给 AdWebOldSdkListener
 */
public class JavascriptInterface {

	/**
	 * Serves as both message target and Runnable poster, so results and legacy calls run on its
	 * Looper thread in the order they were queued.
	 */
	private MraidMessageHandler adBridge;
	private Context context;
	/**
	 * Stays null until set; while null, every legacy call is discarded at post time.
	 */
	private AdWebOldSdkListener oldSdkListener;

	public JavascriptInterface(MraidMessageHandler adBridge, Context context) {
		this.adBridge = adBridge;
		this.context = context;
	}

	public void setAdWebOldSdkListener(AdWebOldSdkListener listener) {
		this.oldSdkListener = listener;
	}

	private void send(int what, Bundle data) {
		// obtainMessage ties the message to adBridge, so sendMessage delivers it to that handler.
		Message msg = adBridge.obtainMessage(what);
		msg.setData(data);
		adBridge.sendMessage(msg);
	}

	/** 把 JSON 属性逐个以字符串放入 Bundle；解析失败时发 1010 错误 */
	private Bundle toBundle(String properties, String action) {
		Bundle b = new Bundle();
		try {
			// A null or empty string parses as "{}", giving an empty Bundle while the action is
			// still sent; resize("") sends 1000 with no keys.
			JSONObject json = new JSONObject(properties == null || properties.length() == 0 ? "{}" : properties);
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				// getString turns non-string values into text: {"width":320,"allowOffscreen":true}
				// gives "320" and "true".
				b.putString(key, json.getString(key));
			}
			return b;
		} catch (Exception e) {
			// On malformed JSON the same bundle carries the error text and action name; returning
			// null tells the caller to skip its own message, so only 1010 goes out.
			LogUtil.addErrorLog("adchinasdk " + action + " bad properties " + properties);
			b.putString("error.Message", "Error: " + action + ": bad properties " + properties);
			b.putString("error.Action", action);
			send(1010, b);
			return null;
		}
	}

	@android.webkit.JavascriptInterface
	public void resize(String properties) {
		Bundle b = toBundle(properties, "resize");
		if (b != null) send(1000, b);
	}

	@android.webkit.JavascriptInterface
	public void close() {
		// close and hide send bare codes with no Bundle data.
		adBridge.sendEmptyMessage(1001);
	}

	@android.webkit.JavascriptInterface
	public void hide() {
		adBridge.sendEmptyMessage(1002);
	}

	/** url 为空时一段式展开；properties 含展开属性与方向属性 */
	@android.webkit.JavascriptInterface
	public void expand(String url, String properties) {
		Bundle b = toBundle(properties, "expand");
		if (b == null) return;
		// Added after the properties, so a property of the same name is overwritten; a null url is
		// stored as null.
		b.putString("expand.Url", url);
		send(1004, b);
	}

	/** url 由网页 URL 编码；external 为 "true" 时用系统浏览器 */
	@android.webkit.JavascriptInterface
	public void open(String url, String external) {
		// Neither string is parsed or checked here; both go to the handler as given, including
		// null.
		Bundle b = new Bundle();
		b.putString("open.Url", url);
		b.putString("open.Type", external);
		send(1006, b);
	}

	@android.webkit.JavascriptInterface
	public void playVideo(String url) {
		Bundle b = new Bundle();
		b.putString("playback.Url", url);
		send(1007, b);
	}

	@android.webkit.JavascriptInterface
	public void createCalendarEvent(String properties) {
		Bundle b = toBundle(properties, "createCalendarEvent");
		if (b != null) send(1008, b);
	}

	/** 下载图片存入相册后把结果交给 1009；已在 binder 线程上，不占 UI 线程 */
	@android.webkit.JavascriptInterface
	public void storePicture(String url) {
		// Stays false unless download, decode and insert all succeed, and 1009 is sent either way
		// so the page always gets a result; an undecodable image gives a null bitmap and false.
		boolean stored = false;
		try {
			InputStream is = new URL(url).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			// insertImage returns the new image's URI string or null, and uses the URL as both
			// title and description.
			stored = bitmap != null && MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, url, url) != null;
		} catch (Exception e) {
			LogUtil.addErrorLog("storePicture " + url + " " + e.getMessage());
		}
		Bundle b = new Bundle();
		b.putBoolean("storePicture", stored);
		send(1009, b);
	}

	@android.webkit.JavascriptInterface
	public void setOrientationProperties(String properties) {
		Bundle b = toBundle(properties, "setOrientationProperties");
		if (b != null) send(1011, b);
	}

	// 老版本 SDK 接口
	private void post(Runnable call) {
		// The listener is checked only when the call is queued, not when the Runnable later runs.
		if (oldSdkListener != null) adBridge.post(call);
	}

	@android.webkit.JavascriptInterface
	public void opensensor() {
		// Only queues the call; the listener runs later on the handler's thread, after any
		// messages already queued.
		post(new Runnable() {
			@Override
			public void run() {
				oldSdkListener.opensensor();
			}
		});
	}

	@android.webkit.JavascriptInterface
	public void closesensor() {
		post(new Runnable() {
			@Override
			public void run() {
				oldSdkListener.closesensor();
			}
		});
	}

	/**
	 * data is passed through unparsed; the listener does any decoding.
	 */
	@android.webkit.JavascriptInterface
	public void adClick(final String data) {
		// The final parameter is captured by the Runnable, so the value the page passed is the one
		// delivered later.
		post(new Runnable() {
			@Override
			public void run() {
				oldSdkListener.adClick(data);
			}
		});
	}

	@android.webkit.JavascriptInterface
	public void actevt(final String data) {
		post(new Runnable() {
			@Override
			public void run() {
				oldSdkListener.actevt(data);
			}
		});
	}

	@android.webkit.JavascriptInterface
	public void openvideo(final String url) {
		post(new Runnable() {
			@Override
			public void run() {
				oldSdkListener.openvideo(url);
			}
		});
	}

	@android.webkit.JavascriptInterface
	public void openweb(final String url) {
		post(new Runnable() {
			@Override
			public void run() {
				oldSdkListener.openweb(url);
			}
		});
	}

	@android.webkit.JavascriptInterface
	public void closeweb(final String url) {
		post(new Runnable() {
			@Override
			public void run() {
				oldSdkListener.closeweb(url);
			}
		});
	}

	@android.webkit.JavascriptInterface
	public void supports() {
		post(new Runnable() {
			@Override
			public void run() {
				oldSdkListener.supports();
			}
		});
	}

	@android.webkit.JavascriptInterface
	public void startblow() {
		post(new Runnable() {
			@Override
			public void run() {
				oldSdkListener.startblow();
			}
		});
	}

	@android.webkit.JavascriptInterface
	public void endblow() {
		post(new Runnable() {
			@Override
			public void run() {
				oldSdkListener.endblow();
			}
		});
	}

	@android.webkit.JavascriptInterface
	public void share(final String url) {
		post(new Runnable() {
			@Override
			public void run() {
				oldSdkListener.share(url);
			}
		});
	}

	@android.webkit.JavascriptInterface
	public void setShareContent(final String content) {
		post(new Runnable() {
			@Override
			public void run() {
				oldSdkListener.setShareContent(content);
			}
		});
	}

	/**
	 * The JSON text is forwarded as a string, unlike the rich-media methods, which flatten
	 * properties into a Bundle.
	 */
	@android.webkit.JavascriptInterface
	public void openbysystem(final String json) {
		post(new Runnable() {
			@Override
			public void run() {
				oldSdkListener.openbysystem(json);
			}
		});
	}

	@android.webkit.JavascriptInterface
	public void addcalendar(final String json) {
		post(new Runnable() {
			@Override
			public void run() {
				oldSdkListener.addcalendar(json);
			}
		});
	}

	@android.webkit.JavascriptInterface
	public void addpicture(final String url) {
		post(new Runnable() {
			@Override
			public void run() {
				oldSdkListener.addpicture(url);
			}
		});
	}

	@android.webkit.JavascriptInterface
	public void addbookmark(final String url) {
		post(new Runnable() {
			@Override
			public void run() {
				oldSdkListener.addbookmark(url);
			}
		});
	}

	@android.webkit.JavascriptInterface
	public void loadsdkinfo(final String info) {
		post(new Runnable() {
			@Override
			public void run() {
				oldSdkListener.loadsdkinfo(info);
			}
		});
	}

	@android.webkit.JavascriptInterface
	public void vibrate(final String pattern) {
		post(new Runnable() {
			@Override
			public void run() {
				oldSdkListener.vibrate(pattern);
			}
		});
	}

	/**
	 * status stays a String here, while AdWebEventListener.report takes an int.
	 */
	@android.webkit.JavascriptInterface
	public void report(final String status) {
		post(new Runnable() {
			@Override
			public void run() {
				oldSdkListener.report(status);
			}
		});
	}
}
