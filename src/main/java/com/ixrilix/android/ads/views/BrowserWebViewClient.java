/*
 * Drives page loading inside the ad browser: web links load in the same WebView with a Referer
 * header, while mail, SMS, telephone and other schemes go to system activities through intents. It
 * shares state with AdBrowserView: pendingLoads rises for each http(s) navigation started here and
 * falls on every onPageFinished. When that count returns to zero or a hit-test type is known, the
 * WebView is marked ready, the device-info scripts are injected once, and the loading view is
 * released. onLoadResource records the first .jpg or .png URL seen.
 */
package com.ixrilix.android.ads.views;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixrilix.android.ads.util.LogUtil;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

class BrowserWebViewClient extends WebViewClient {

	final AdBrowserView browser;

	BrowserWebViewClient(AdBrowserView browser) {
		this.browser = browser;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		System.out.println("Alex Doe  Test  shouldOverrideUrlLoading  ");
		// Returning true below tells the WebView the URL was handled here, so it never loads it by
		// itself; any exception silently ends handling for that URL.
		try {
			Uri uri = Uri.parse(url);
			// The loading overlay is dropped on the first navigation and nulled, so
			// onPageFinished's null check skips releasing it again.
			if (null != browser.loadingView) {
				browser.loadingView.setVisibility(View.GONE);
				browser.loadingView.release();
				browser.loadingView = null;
			}
			if (url.toLowerCase().startsWith("https://") || url.toLowerCase().startsWith("http://")) {
				// one more page load pending
				browser.pendingLoads++;
				Map<String, String> extraHeaders = new HashMap<String, String>();

				// Referer is added only when a page is already shown, so the very first load
				// carries no such header.
				if (view.getUrl() != null) {
					extraHeaders.put("Referer", view.getUrl());
				}
				view.loadUrl(url, extraHeaders);
			} else if (uri.getScheme().equalsIgnoreCase("mailto")) {
				MailTo mt = MailTo.parse(URLDecoder.decode(url, "utf-8"));
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(Intent.EXTRA_EMAIL, new String[] { mt.getTo() });
				i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
				i.putExtra(Intent.EXTRA_CC, new String[] { mt.getCc() });
				i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
				browser.startActivity(i);

			} else if (uri.getScheme().equalsIgnoreCase("sms")) {
				try {
					String tmpUrl = URLDecoder.decode(url, "utf-8");
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setType("vnd.android-dir/mms-sms");
					// address
					String phoneNumber = "";
					String message = "";
					// Example: 'sms:12345?body=hi' gives address '12345' (text after the
					// four-character 'sms:' prefix up to '?') and body 'hi' (text after the first
					// '=').
					if (tmpUrl.indexOf("?") > 0) {
						phoneNumber = tmpUrl.substring(4, tmpUrl.indexOf("?"));
					} else {
						phoneNumber = tmpUrl.substring(4);
					}

					if (tmpUrl.indexOf("=") > 0) {
						message = tmpUrl.substring(tmpUrl.indexOf("=") + 1);
					}
					intent.putExtra("address", phoneNumber);
					intent.putExtra("sms_body", message);
					browser.startActivity(intent);
				} catch (Exception e) {
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					browser.startActivity(intent);
				}
			} else if (uri.getScheme().equalsIgnoreCase("tel")) {
				Intent dialIntent = new Intent(Intent.ACTION_DIAL);
				dialIntent.setData(uri);
				browser.startActivity(dialIntent);
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				browser.startActivity(intent);
			}
		} catch (Exception e) {
		}

		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		browser.pendingLoads--;
		WebView.HitTestResult result = view.getHitTestResult();
		int hitType = WebView.HitTestResult.UNKNOWN_TYPE;
		if (result != null) {
			hitType = result.getType();
		}
		// A known hit-test type means the user touched content, so the page counts as ready even
		// with loads pending; otherwise readiness waits for pendingLoads to reach zero, e.g. two
		// link taps raise it to 2, and only the second finish triggers this block.
		if (hitType != WebView.HitTestResult.UNKNOWN_TYPE || browser.pendingLoads == 0) {
			if (null != browser.webView) {
				browser.webView.setReady(true);
			}

			// the device-info script is injected only once
			if (!browser.scriptInjected) {
				// 激活小广告
				String script = "javascript:if(typeof sdkDeviceInfo != 'undefined'){sdkDeviceInfo.fireEvent('notice', {'action':'setDisplay','display':'android'});}";
				// scriptInjected is set only once the second script is sent, so with a null
				// webView both scripts are retried on the next qualifying finish.
				if (null != browser.webView) {
					browser.webView.loadUrl(script);
				}
				if (null != browser.webView) {
					browser.webView.loadUrl("javascript:(function(){if(typeof window.sdkDeviceInfo!=='undefined'){return;}var dom=document.head?document.head:document.firstElementChild,sn=document.createElement('script');sn.type='text/javascript';sn.src='https://static.ad-sdk.example/acsdk.js';dom.insertBefore(sn,dom.firstChild);})();");
					browser.scriptInjected = true;
					LogUtil.addLog("加载acsdk.JS");
				}
			}

			if (browser.loadingView != null) {
				browser.loadingView.setVisibility(View.GONE);
				browser.loadingView.release();
				browser.loadingView = null;
			}
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		// remember the first image the page loads
		if (!browser.firstImageFound && (url.endsWith(".jpg") || url.endsWith(".png"))) {
			// Only the first match is kept; the test is a plain suffix check, so an image URL
			// followed by a query string is not matched.
			browser.firstImageUrl = url;
			browser.firstImageFound = true;
		}
		super.onLoadResource(view, url);
	}
}
