/*
 * Runs off the UI thread to fetch an optional icon from urlString, then asks the launcher to pin a
 * shortcut that opens the browser's current URL. On API 26 and later it uses
 * ShortcutManager.requestPinShortcut; below that it sends the install-shortcut broadcast. A failed
 * icon download is only logged, so the shortcut is still added, just without an icon.
 */
package com.ixrilix.android.ads.views;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.ixrilix.android.ads.util.AdUtil;
import com.ixrilix.android.ads.util.LogUtil;

import java.io.InputStream;
import java.net.URL;

/**
 * 下载书签图标，把当前页面作为快捷方式加到桌面
 */
class DownloadThread extends Thread {

	final AdBrowserView browser;
	final String urlString;

	DownloadThread(AdBrowserView browser, String urlString) {
		this.browser = browser;
		this.urlString = urlString;
	}

	@Override
	public void run() {
		Bitmap icon = null;
		InputStream in = null;
		try {
			// A null urlString skips the download and gives a shortcut with no icon.
			if (urlString != null) {
				in = new URL(urlString).openStream();
				icon = BitmapFactory.decodeStream(in);
			}
		} catch (Exception e) {
			LogUtil.addErrorLog("bookmark icon: " + e.getMessage());
		} finally {
			AdUtil.closeInputStream(in);
		}
		try {
			String url = browser.currentUrl;
			// An empty title falls back to the URL as the shortcut label.
			String title = TextUtils.isEmpty(browser.getTitle()) ? url : browser.getTitle().toString();
			Intent target = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			if (Build.VERSION.SDK_INT >= 26) {
				// The URL doubles as the shortcut ID, so pinning the same page again reuses that
				// ID.
				ShortcutInfo.Builder builder = new ShortcutInfo.Builder(browser, url).setShortLabel(title).setIntent(target);
				if (icon != null) {
					builder.setIcon(Icon.createWithBitmap(icon));
				}
				browser.getSystemService(ShortcutManager.class).requestPinShortcut(builder.build(), null);
			} else {
				Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
				shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
				shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
				if (icon != null) {
					shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
				}
				browser.sendBroadcast(shortcut);
			}
			LogUtil.addLog("addBookmark " + url);
		} catch (Exception e) {
			LogUtil.addErrorLog("addBookmark: " + e.getMessage());
		}
	}
}
