/*
 * Holds the state shared by the interstitial and full-screen ad dialogs: the ad, its web view,
 * screen and view sizes, and the orientation to put back. The constructor records the host
 * Activity's requested orientation before anything can change it.
 */
package com.ixrilix.android.ads.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.ixrilix.android.ads.model.AdInfo2;

/**
 * 广告 dialog 基类：插屏与全屏广告共用的字段
 */
public abstract class AdBaseDialog extends Dialog {

	Context context;
	AdInfo2 adInfo;
	AdWebView webView;
	/** 为空代表activity未创建，在onCreate中取得 */
	DisplayMetrics displayMetrics;
	WindowManager.LayoutParams savedWindowAttributes;
	/** 打开前Activity的屏幕方向（ActivityInfo值），dismiss时还原 */
	int originalOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	/** 请求的屏幕方向（Configuration值），0为不改变 */
	int requestedOrientation;
	int initialWidth;
	int initialHeight;
	int screenWidth;
	int screenHeight;
	int orientation;
	int viewWidth;
	int viewHeight;

	public AdBaseDialog(Context context, AdInfo2 adInfo) {
		super(context);
		this.context = context;
		this.adInfo = adInfo;
		// 记录原本的翻转状态
		if (context instanceof Activity) {
			// Only an Activity has a requested orientation; any other context leaves the
			// UNSPECIFIED default in place.
			this.originalOrientation = ((Activity) context).getRequestedOrientation();
		}
	}
}
