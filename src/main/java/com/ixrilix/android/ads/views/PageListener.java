/*
 * Implements the callbacks the ad page calls to reach the device from the browser, covering
 * sensors, blow detection, video, sharing, external links, calendar events, pictures, bookmarks,
 * vibration and status reports. Each callback works on fields of the AdBrowserView given at
 * construction. Some post numbered messages to its handler: 1 after supports and 2 after
 * loadsdkinfo. String arguments from the page are parsed into intent extras, vibration patterns or
 * report codes, and several callbacks do nothing.
 */
package com.ixrilix.android.ads.views;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;

import com.ixrilix.android.ads.listener.AdWebOldSdkListener;
import com.ixrilix.android.ads.sensor.BlowDetector;
import com.ixrilix.android.ads.util.AdUtil;
import com.ixrilix.android.ads.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

class PageListener implements AdWebOldSdkListener {

	final AdBrowserView browser;
	
	PageListener(AdBrowserView browser) {
		this.browser = browser;
	}

	@Override
	public void opensensor() {
		LogUtil.addLog("browserView openSensor");
		// Requires browser.webView to be non-null; there is no guard here, unlike in loadsdkinfo.
		browser.webView.enableSensors();
	}

	@Override
	public void closesensor() {
		LogUtil.addLog("browserView closeSensor");
		browser.webView.disableSensors();
	}

	@Override
	public void adClick(String data) {
		// nothing
	}

	@Override
	public void actevt(String data) {
		// nothing
	}

	@Override
	public void openvideo(String encodedUrl) {
		// An empty argument is ignored; the URL is decoded as UTF-8 and offered to any player for
		// the MP4 type, and failures are only logged.
		if (encodedUrl.length() > 0) {
			Intent intent;
			try {
				String url = URLDecoder.decode(encodedUrl, "utf-8");
				intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.parse(url), "video/mp4");
				browser.startActivity(intent);
			} catch (Exception e) {
				LogUtil.addErrorLog("播放video错误");
			}
		}
	}

	@Override
	public void openweb(String url) {
		// nothing
	}

	@Override
	public void closeweb(String url) {
		// nothing
	}

	@Override
	public void supports() {
		LogUtil.addLog("browserView support");
		if (browser.handler != null) {
			browser.handler.sendEmptyMessage(1);
		}
	}

	@Override
	public void startblow() {
		LogUtil.addLog("browserView startblow");
		// The detector is created lazily and reused by later starts until endblow nulls it, after
		// which startblow builds a fresh one.
		if (browser.blowDetector == null) {
			browser.blowDetector = new BlowDetector(new BlowListener(this));
		}
		browser.blowDetector.start();
	}

	@Override
	public void endblow() {
		LogUtil.addLog("browserView endblow");
		if (browser.blowDetector != null) {
			browser.blowDetector.stop();
			browser.blowDetector = null;
		}
	}

	@Override
	public void share(String url) {
		LogUtil.addLog("AdBrowserView share");
		browser.webView.share();
	}

	@Override
	public void setShareContent(String url) {
		LogUtil.addLog("AdBrowserView setShareContent");
		// Sharing is enabled in three places: the flag, the button icon switched to the active
		// bitmap that LoadingThread loads, and the WebView.
		browser.shareEnabled = true;
		browser.shareButton.setImageBitmap(browser.shareIcon);
		browser.webView.enableShare();
	}

	@Override
	public void openbysystem(String jsonString) {
		// Only the 'url' key is read; a missing key or no matching activity is caught and printed.
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			String url = jsonObject.getString("url");
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri uri = Uri.parse(url);
			intent.setData(uri);
			browser.startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void addcalendar(String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			String summary = AdUtil.getJsonString(jsonObject, "summary");
			String description = AdUtil.getJsonString(jsonObject,
					"description");
			String location = AdUtil
					.getJsonString(jsonObject, "location");
			String start = AdUtil.getJsonString(jsonObject, "start");
			String end = AdUtil.getJsonString(jsonObject, "end");
			String allday = AdUtil.getJsonString(jsonObject, "allday");

			// 重复规则
			StringBuffer recurrence = new StringBuffer();
			// Recurrence becomes an RRULE-style string; a missing 'recurrence' object is caught
			// below and leaves it empty, as does an unrecognised frequency.
			try {
				JSONObject jsonObjectRecurrence = jsonObject
						.getJSONObject("recurrence");
				String frequency = AdUtil.getJsonString(
						jsonObjectRecurrence, "frequency");
				String daysInWeek = AdUtil.getJsonString(
						jsonObjectRecurrence, "daysInWeek");
				String daysInMonth = AdUtil.getJsonString(
						jsonObjectRecurrence, "daysInMonth");
				String monthsInYear = AdUtil.getJsonString(
						jsonObjectRecurrence, "monthsInYear");
				String interval = AdUtil.getJsonString(
						jsonObjectRecurrence, "interval");
				// 规则规则，每天
				if (frequency.toLowerCase().equalsIgnoreCase("daily")) {
					// Example: daily with interval 2 gives 'FREQ=DAILY;INTERVAL=2;'.
					recurrence.append("FREQ=DAILY;INTERVAL="
							+ interval + ";");
				}
				// 规则规则，每周
				else if (frequency.toLowerCase().equalsIgnoreCase("weekly")) {
					recurrence.append("FREQ=WEEKLY;");
					// Weekday numbers are mapped by plain text replacement, so daysInWeek '1,3'
					// becomes 'BYDAY=MO,WE;'.
					String byDay = "BYDAY=" + daysInWeek + ";"; // 1-MO,2-TU，3-WE
					// ,4-TH
					// ,5-FR,6-SA,7-SU
					byDay = byDay.replace("1", "MO");
					byDay = byDay.replace("2", "TU");
					byDay = byDay.replace("3", "WE");
					byDay = byDay.replace("4", "TH");
					byDay = byDay.replace("5", "FR");
					byDay = byDay.replace("6", "SA");
					byDay = byDay.replace("7", "SU");
					recurrence.append(byDay);
					recurrence.append("INTERVAL=" + interval + ";");
				}
				// 规则规则，每月
				else if (frequency.toLowerCase().equalsIgnoreCase("monthly")) {
					// Example: monthly with daysInMonth 15 and interval 1 gives
					// 'FREQ=MONTHLY;BYMONTHDAY=15;INTERVAL=1;'.
					recurrence.append("FREQ=MONTHLY;");
					recurrence.append("BYMONTHDAY=" + daysInMonth + ";");
					recurrence.append("INTERVAL=" + interval + ";");
				}
				// 规则规则，每年
				else if (frequency.toLowerCase().equalsIgnoreCase("yearly")) {
					recurrence.append("FREQ=YEARLY;");
					recurrence.append("BYMONTH=" + monthsInYear + ";"); // 1到12，表示一年中的具体某月
					recurrence.append("INTERVAL=" + interval + ";");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// 格式化事件的开始，结束时间
			long time_start = new Date().getTime();
			// Both times default to now and are assigned only after both strings parse as
			// 'yyyy-MM-dd HH:mm:ss' in the default time zone, so one bad string leaves both at
			// now.
			long time_end = new Date().getTime();
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date startDate = sdf.parse(start);
				Date endDate = sdf.parse(end);
				GregorianCalendar startGC = new GregorianCalendar();
				startGC.setTime(startDate);
				time_start = startGC.getTimeInMillis();
				GregorianCalendar endGC = new GregorianCalendar();
				endGC.setTime(endDate);
				time_end = endGC.getTimeInMillis();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// True only for 'true' in any letter case; null or other text gives false.
			boolean isAllDay = Boolean.parseBoolean(allday);
			Intent intent = null;

			// On API 14 and later ACTION_INSERT is preferred, with ACTION_EDIT as the fallback
			// when no activity resolves it. The type is set again below because the ACTION_EDIT
			// intents are created without one.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				intent = new Intent(Intent.ACTION_INSERT).setType("vnd.android.cursor.item/event");
				PackageManager packageManager = browser.getPackageManager();
				List activities = packageManager.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
				if (activities.size() == 0) {
					LogUtil.addErrorLog("addcalendar SDK_INT>4.0 没找到ACTION_INSERT 使用 ACTION_EDIT");
					intent = new Intent(Intent.ACTION_EDIT);
				}
			} else {
				intent = new Intent(Intent.ACTION_EDIT);
			}

			intent.setType("vnd.android.cursor.item/event")
					.putExtra("beginTime", time_start)
					.putExtra("endTime", time_end).putExtra("allDay", isAllDay)
					.putExtra("title", summary)
					.putExtra("description", description)
					.putExtra("eventLocation", location)
					.putExtra("rrule", recurrence.toString());
			browser.startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void addpicture(String url) { 
		// Each call starts a new named thread given this listener and the URL, so the caller
		// returns at once.
		synchronized (this) {
			Thread t = new StorePictureThread(this, url);
			t.setName("[JavascriptInterface] storePicture");
			t.start();
		}
	}
    
	/**
	 * Returns the response body only for HTTP 200, and the caller owns that stream; any other
	 * status shuts the client down and returns null, and network errors surface as IOException.
	 */
	final InputStream fetchStream(String url) throws IOException {
		InputStream is = null;
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(url);
		httpget.addHeader("Connection", "close");
		HttpResponse response = httpclient.execute(httpget);
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			is = response.getEntity().getContent();
		} else {
			httpclient.getConnectionManager().shutdown();
		}
		return is;
	}

	@Override
	public void addbookmark(String url) {
		browser.addBookmark(url);
	}

	@Override
	public void loadsdkinfo(String url) {
		LogUtil.addLog("browserView loadsdkinfo");
		if (null != browser.webView) {
			// The static adInfo is passed to the page, then message 2 notifies the handler.
			browser.webView.setDeviceInfo(AdBrowserView.adInfo);
		}
		if(browser.handler!=null){
			browser.handler.sendEmptyMessage(2);
		}
	}

	@Override
	public void vibrate(String vibrateJsPattern) {
		Vibrator vibrator = (Vibrator) browser
				.getSystemService(Context.VIBRATOR_SERVICE);
		// A single value without a leading bracket is a duration in milliseconds, e.g. '300'
		// vibrates for 300 ms.
		if (vibrateJsPattern.split(",").length == 1 && !vibrateJsPattern.startsWith("[")) { // 时长
			vibrator.vibrate(Integer.parseInt(vibrateJsPattern));
		} else {
			// strip the enclosing brackets of the pattern
			String pstr = vibrateJsPattern.substring(1,
					vibrateJsPattern.length());
			pstr = pstr.substring(0, pstr.length() - 1);
			String[] jsPatternArr = pstr.split(",");
			// Example: '[200,100,200]' becomes {0,200,100,200}; the leading 0 means no initial
			// delay, entries alternate off and on, and -1 means no repeat.
			long[] pattern = new long[jsPatternArr.length + 1];
			pattern[0] = 0;
			for (int i = 0; i < jsPatternArr.length; i++) {
				pattern[i + 1] = Long.parseLong(jsPatternArr[i]);
			}
			vibrator.vibrate(pattern, -1);
		}
	}
	
    @Override
    public void report(String status){
    	// 'shareresponse' is reported as code 270; any other status must parse as an integer, and
    	// a non-numeric value is only logged.
    	if (status.equals("shareresponse")) {
			if(AdBrowserView.browserEventListener!=null){
				AdBrowserView.browserEventListener.report(270);
			}
		}else{
			try {
				int reportStatusId = Integer.parseInt(status);
				if(AdBrowserView.browserEventListener!=null){
					AdBrowserView.browserEventListener.report(reportStatusId);
				}
			} catch (Exception e) {
				LogUtil.addErrorLog("二次互动后，发送印象返回值异常");
				e.printStackTrace();
			}
		}
    }
}
