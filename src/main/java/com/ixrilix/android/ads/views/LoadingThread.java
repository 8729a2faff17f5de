/*
 * Loads the browser's toolbar artwork on a background thread, then sends message 0 to the
 * browser's handler so it can use the images. The background prefers a resource registered under
 * its file name in AdManager's image source and falls back to the bundled asset of that name;
 * every icon is read from assets.
 */
package com.ixrilix.android.ads.views;

import android.graphics.drawable.Drawable;

import com.ixrilix.android.ads.AdManager;
import com.ixrilix.android.ads.util.AdUtil;

import java.io.InputStream;

class LoadingThread extends Thread {

	final AdBrowserView browser;

	LoadingThread(AdBrowserView browser) {
		this.browser = browser;
	}

	@Override
	public void run() {

		// bg
		if (AdManager.getImageSource() != null && AdManager.getImageSource().containsKey("ixrilix_bg.png")) {
			int resourceId = AdManager.getImageSource().get("ixrilix_bg.png");
			if (AdUtil.resourceExists(browser.getResources(), resourceId)) {
				browser.toolbarBackground = browser.getResources().getDrawable(resourceId);
			}
		}

		// Reached when no resource is registered under that name or the registered one fails the
		// existence check.
		if (browser.toolbarBackground == null) {
			InputStream in = AdUtil.openAsset(browser, "ixrilix_bg.png");
			browser.toolbarBackground = Drawable.createFromStream(in, "bg");
			AdUtil.closeInputStream(in);
		}

		browser.handleCloseIcon = AdUtil.loadBitmap(browser, "ixrilix_handleclose.png");
		browser.handleOpenIcon = AdUtil.loadBitmap(browser, "ixrilix_handleopen.png");
		browser.backIcon = AdUtil.loadBitmap(browser, "ixrilix_back.png");
		browser.closeIcon = AdUtil.loadBitmap(browser, "ixrilix_finish.png");
		browser.forwardIcon = AdUtil.loadBitmap(browser, "ixrilix_go.png");
		browser.stopIcon = AdUtil.loadBitmap(browser, "ixrilix_stop.png");
		browser.shareIcon = AdUtil.loadBitmap(browser, "ixrilix_share.png");
		browser.shareGrayIcon = AdUtil.loadBitmap(browser, "ixrilix_share_gray.png");

		// Without a handler the images are still stored on the browser, but no message is sent.
		if (browser.handler != null) {
			browser.handler.sendEmptyMessage(0);
		}
	}
}
