/*
 * The network check only reads the response code and disconnects; the page itself is fetched again
 * later by tempWebView. The worker never touches views; everything visual is posted to the
 * handler.
 */
package com.ixrilix.android.ads.views;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;

import com.ixrilix.android.ads.util.LogUtil;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 二段式展开：在后台检查第二段 URL，再在 handler 线程上用 tempWebView 载入它并显示展开对话框；失败发 1010 并收回展开
 */
class ExpandTwoCreativeThread extends Thread {

	final MraidMessageHandler handler;
	final String url;
	final StringBuffer errmess;
	final AdDialogConfig expandParams;

	ExpandTwoCreativeThread(MraidMessageHandler handler, String url, StringBuffer errmess, AdDialogConfig expandParams,
			Integer width, Integer height, Boolean useCustomClose) {
		this.handler = handler;
		this.url = url;
		this.errmess = errmess;
		this.expandParams = expandParams;
	}

	@Override
	public void run() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			int code = conn.getResponseCode();
			conn.disconnect();
			// Any final status other than 200 counts as failure.
			if (code != HttpURLConnection.HTTP_OK) {
				errmess.append("Error: expand: " + url + " returned " + code);
			}
		} catch (Exception e) {
			errmess.append("Error: expand: cannot load " + url + " " + e.getMessage());
		}
		// Tested after the check, so text the caller already put in errmess also stops the expand.
		if (errmess.length() > 0) {
			LogUtil.addErrorLog(errmess.toString());
			Bundle b = new Bundle();
			b.putString("error.Message", errmess.toString());
			b.putString("error.Action", "expand");
			// 1010 carries the message and the action "expand" in its Bundle; the empty 1001 is
			// sent right after it.
			Message msg = handler.obtainMessage(1010);
			msg.setData(b);
			handler.sendMessage(msg);
			handler.sendEmptyMessage(1001);
			return;
		}
		// Creating the web view and showing the dialog must happen on the handler's looper thread,
		// not on this worker.
		handler.post(new Runnable() {
			@Override
			public void run() {
				handler.tempWebView = new AdWebView(handler.context);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					// The new view gets handler.webView's JavaScript bridge as adchinasdk, only on
					// API 17 and later.
					handler.tempWebView.addJavascriptInterface(handler.webView.getJsInterface(), "adchinasdk");
				}
				handler.tempWebView.loadUrl(url);
				handler.expandDialog = new WebAdDialog(handler.context, handler.tempWebView, expandParams);
				handler.expandDialog.show();
				handler.updateOrientation();
			}
		});
	}
}
