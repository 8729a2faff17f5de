/*
 * Hosts an ad web view in a RelativeLayout, with a dim mask layer that holds a close image and
 * starts hidden. loadAdInfo reads the ad's base width and height and fits a box of that aspect
 * ratio within the screen and any caller limits. It then sizes and centres the web view and mask
 * to that box, loads the HTML and attaches a touch listener built from the click values.
 * handleTouch shows the mask when a touch falls outside a screen rectangle. Most setters and
 * lifecycle calls forward to the web view, and startRefresh and stopRefresh own a single AdLoader.
 */
package com.ixrilix.android.ads.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixrilix.android.ads.AdManager;
import com.ixrilix.android.ads.callback.AdActionListener;
import com.ixrilix.android.ads.callback.AdLoadListener;
import com.ixrilix.android.ads.callback.AdStateListener;
import com.ixrilix.android.ads.callback.AdTouchHandler;
import com.ixrilix.android.ads.helper.AdViewHelper;
import com.ixrilix.android.ads.listener.AdWebEventListener;
import com.ixrilix.android.ads.listener.AdWebOldSdkListener;
import com.ixrilix.android.ads.listener.AdWebViewListener;
import com.ixrilix.android.ads.model.AdInfo;
import com.ixrilix.android.ads.model.AdInfo2;
import com.ixrilix.android.ads.core.AdLoader;
import com.ixrilix.android.ads.util.AdUtil;
import com.ixrilix.android.ads.util.EnumUtil;
import com.ixrilix.android.ads.util.LogUtil;

import java.lang.reflect.Method;
import java.util.Locale;

public final class AdWebLayout extends RelativeLayout {
	private Context mContext;
	/**
	 * Filled in initViews and read by computeScalePercent for the screen size.
	 */
	private DisplayMetrics mDisplayMetrics;

	/**
	 * Created in initViews with 0x0 params; layoutAd later writes the fitted size into that same
	 * params object.
	 */
	AdWebView mWebView;
	RelativeLayout mMaskLayout;
	ImageView mCloseButton;

	/**
	 * Fraction of the fitted ad height used as the close image height.
	 */
	private float mButtonScale = 0.7f;

	/**
	 * Screen size, swapped to portrait order unless AdManager.allowLandscape; written by
	 * computeScalePercent.
	 */
	private int mScreenWidth;
	private int mScreenHeight;
	/**
	 * Caller limits from loadAdInfo; zero or less means the screen size alone bounds the ad.
	 */
	private int mMaxWidth;
	private int mMaxHeight;

	/**
	 * Source of the aspect ratio the fitted ad box keeps.
	 */
	private int mBaseWidth = 640;
	private int mBaseHeight = 100;
	/**
	 * Fitted ad size in pixels, written by computeScalePercent and applied by layoutAd.
	 */
	private int mAdWidth;
	private int mAdHeight;
	

	AdStateListener mClickListener;

	/**
	 * Null until startRefresh; stopRefresh stops it and drops it, so the next start builds a new
	 * loader.
	 */
	private AdLoader mRefreshTimer;
	
    /**
     * Stays null unless software layers are requested on a high enough API level; layoutAd invokes
     * it when set.
     */
    private Method mSetLayerTypeMethod;
	
	/**
	 * 自定义webview触控处理事件
	 */
	AdTouchHandler mTouchHandler;

	/**
	 * Adds the web view first and the mask second, so the mask is drawn above the ad once it is
	 * made visible. Touches on the mask go to OverlayTouchListener, since the close image itself
	 * is not clickable.
	 */
	public void initViews() {

		this.mDisplayMetrics = this.mContext.getResources()
				.getDisplayMetrics();
		this.mWebView = new AdWebView(this.mContext);
		// Zero size until layoutAd sets the fitted width and height.
		this.mWebView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		addView(this.mWebView);

		this.mMaskLayout = new RelativeLayout(this.mContext);
		// The alpha of 80 set next (out of 255) turns it into a translucent dim
		// layer over the ad.
		this.mMaskLayout.setBackgroundColor(Color.BLACK);

		this.mMaskLayout.getBackground().setAlpha(80);
		this.mCloseButton = new ImageView(this.mContext);
		Bitmap closeImage = AdUtil.loadBitmap(this.mContext,
				"ixrilix_btnconfirm.png");
		this.mCloseButton.setImageBitmap(closeImage);
		this.mCloseButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		this.mMaskLayout.addView(this.mCloseButton);

		this.mMaskLayout.setVisibility(View.GONE);
		addView(this.mMaskLayout);

		this.mCloseButton.setClickable(false);

		this.mMaskLayout.setOnTouchListener(new OverlayTouchListener(
				this));

		// setLayerType is looked up by reflection so older API levels still load
		try {
			// A missing method leaves the field null, and layoutAd then skips the layer change.
			if(AdManager.useSoftwareLayer && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
		        this.mSetLayerTypeMethod = this.mWebView.getClass().getMethod("setLayerType", int.class,Paint.class);
			}
		} catch (NoSuchMethodException e) {
		}

	}

	public AdWebLayout(Context context) {
		super(context);
		this.mContext = context;
		// The web view exists from here on, before any setter can be called.
		initViews();
	}

	public void setClickListener(AdStateListener listener) {
		// Kept here as well because handleTouch reports inside and outside clicks to it.
		this.mClickListener = listener;
		if (this.mWebView != null)
			this.mWebView.setAdStateListener(listener);
	}

	public void setTouchHandler(AdTouchHandler touchHandler) {
		this.mTouchHandler = touchHandler;
	}

	public void setWebViewListener(AdWebViewListener listener) {

		if (this.mWebView != null)
			this.mWebView.setActivityHandler(listener);
	}

	public void setLoadListener(AdLoadListener listener) {
		if (this.mWebView != null)
			this.mWebView.setStatusListener(listener);
	}

	public void setActionListener(AdActionListener listener) {
		if (this.mWebView != null)
			this.mWebView.setController(listener);
	}

	public void setOldSdkListener(AdWebOldSdkListener listener) {
		if (this.mWebView != null)
			this.mWebView.setOldSdkListener(listener);
	}

	/**
	 * Hands the URL to setBaseUrl; a null URL is ignored.
	 */
	public void loadUrl(String baseUrl) {
		if ((this.mWebView != null) && (baseUrl != null))
			this.mWebView.setBaseUrl(baseUrl);
	}

	public void setWebEventListener(AdWebEventListener listener) {
		if (this.mWebView != null)
			this.mWebView.setEventHandler(listener);
	}

	public void pauseAd() {
		if (this.mWebView != null)
			this.mWebView.pauseAdLoop();
	}

	public void resumeAd() {
		if (this.mWebView != null)
			this.mWebView.resumeAdLoop();
	}

	public void stopAd() {
		if (this.mWebView != null)
			this.mWebView.stopAdLoop();
	}

	public void setAdConfig(AdInfo deviceInfo) {
		if (this.mWebView != null)
			this.mWebView.setDeviceInfo(deviceInfo);
	}

	public void destroyAd() {
		if (this.mWebView != null)
			this.mWebView.destroyAd();
	}

	public void startRefresh() {
		// An existing loader is reused, so repeated calls call start on the same instance.
		if (this.mRefreshTimer == null)
			this.mRefreshTimer = new AdLoader(new RefreshTask(this));

		this.mRefreshTimer.start();
	}

	public void reloadWeb() {
		if (this.mWebView != null)
			this.mWebView.showAd();
	}

	public void stopRefresh() {
		if (this.mRefreshTimer != null) {
			this.mRefreshTimer.stop();
			this.mRefreshTimer = null;
		}
	}
	
	/**
	 * Example: portrait 1080x1920, base 640x100, mMaxHeight 120 and no width limit. maxWidth 1080,
	 * maxHeight 120; 1080*100/640 = 168 is not below 120, so width becomes 120*640/100 = 768 and
	 * height stays 120. The scale is 768/640 = 1.20, giving 120. With no limits, height is 168 and
	 * width 168*640/100 = 1075, a little narrower because of integer division.
	 */
	private int computeScalePercent() {

		if (AdManager.allowLandscape) {
			mScreenWidth = mDisplayMetrics.widthPixels;
			mScreenHeight =mDisplayMetrics.heightPixels;
		} else {
			// When landscape is not allowed, the shorter side is always treated as the width.
			if (mDisplayMetrics.widthPixels >= mDisplayMetrics.heightPixels) {
				mScreenWidth = mDisplayMetrics.heightPixels;
				mScreenHeight = mDisplayMetrics.widthPixels;
			} else {
				mScreenWidth = mDisplayMetrics.widthPixels;
				mScreenHeight = mDisplayMetrics.heightPixels;
			}
		}

		int maxWidth = mScreenWidth;
		int maxHeight = mScreenWidth * mBaseHeight / mBaseWidth;

		if (this.mMaxWidth > 0) {
			maxWidth = (this.mMaxWidth < mScreenWidth) ? this.mMaxWidth
					: mScreenWidth;
		}
		if (this.mMaxHeight > 0) {
			maxHeight = (this.mMaxHeight < mScreenHeight) ? this.mMaxHeight
					: mScreenHeight;
		}

		mAdWidth = maxWidth;
		mAdHeight = maxHeight;

		// Keeps the ratio by shrinking whichever side overflows the box.
		if (maxWidth * mBaseHeight / mBaseWidth < maxHeight) {
			mAdHeight = maxWidth * mBaseHeight / mBaseWidth;
		} else {
			mAdWidth = maxHeight * mBaseWidth / mBaseHeight;
		}

		// Stays 100 if the formatted ratio cannot be parsed.
		int scale = 100;
		try {
			// Rounds the ratio to two decimals before scaling to a percent, always with a decimal
			// point so that Double.valueOf reads it whatever the default locale.
			scale = (int) (Double.valueOf(String.format(Locale.US, "%.2f",
					(double) mAdWidth / (double) mBaseWidth)) * 100.0);
		} catch (NumberFormatException e) {
			LogUtil.addErrorLog("scale error =" + e.getMessage());
		}
		return scale;
	}

	/**
	 * The base and max sizes are stored before loadHtml or loadHtmlContent run, because their
	 * layoutAd call reads them through computeScalePercent. An ad type of "ht5", ignoring case,
	 * also passes the click URL; any other type loads only the content. The touch listener is
	 * attached last, after the content load has started.
	 */
	public void loadAdInfo(AdInfo2 adInfo, int maxWidth,
			int maxHeight, int clickWidth, int clickHeight, int clickX,
			int clickY) {
		if (adInfo != null) {
			try {
				// Non-numeric sizes keep the previous base values, 640x100 on first use. A null
				// adInfo loads nothing.
				mBaseWidth = Integer.valueOf(adInfo.getWidth());
				mBaseHeight = Integer
						.valueOf(adInfo.getHeight());
				
			} catch (NumberFormatException e) {
				

			}
			
		} else {
			return;
		}

		this.mMaxWidth = maxWidth;
		this.mMaxHeight = maxHeight;

		this.mWebView.setTrackData(adInfo.getTrackData());
		
		this.mWebView
				.setExtraData(adInfo.getExtraData());

		
		this.mWebView.setPlacementType(EnumUtil.PLACEMENT_TYPES.inline);
		this.mWebView.setJsEnabled(adInfo.isJsEnabled());


		if (adInfo.getAdType().equalsIgnoreCase("ht5")) {
			loadHtmlContent(adInfo.getContent(),
					adInfo.getClickUrl());
		} else {
			loadHtml(adInfo.getContent());
		}

		this.mWebView.setOnTouchListener(new WebTouchListener(this,
				adInfo, clickX, clickY, clickWidth, clickHeight));
	}

	/**
	 * Compares raw screen coordinates with clickRect, which getClickRect builds in screen
	 * coordinates too. Inside: onClickInside fires and the result is the touch handler's answer,
	 * or false without a handler. Outside: the mask becomes visible, onClickOutside fires and
	 * false is returned.
	 */
	final boolean handleTouch(View view, MotionEvent event,
			Rect clickRect) {
		if (clickRect.contains((int) event.getRawX(),
				(int) event.getRawY())) {
			if (this.mClickListener != null)
				mClickListener.onClickInside();
			boolean handled = false;
			if (this.mTouchHandler != null)
				handled = this.mTouchHandler.handleTouch(view, event);
			return handled;
		}
		this.mMaskLayout.setVisibility(View.VISIBLE);
		if (this.mClickListener != null)
			this.mClickListener.onClickOutside();
		return false;
	}

	/**
	 * Example: web view at screen (0,300), size 1000x160, percents 10,20,50,50 gives x 100, y 332,
	 * w 500, h 80, so Rect(100,332,600,412). Before layout the view is 0x0, which gives an empty
	 * rectangle at its location.
	 */
	final Rect getClickRect(int xPercent, int yPercent, int widthPercent,
			int heightPercent) {
		float xRatio = xPercent / 100.0f;
		float yRatio = yPercent / 100.0f;
		float widthRatio = widthPercent / 100.0f;
		float heightRatio = heightPercent / 100.0f;
		int viewWidth = mWebView.getWidth();
		int viewHeight = mWebView.getHeight();

		int x = 0;
		int y = 0;
		int w = 0;
		int h = 0;

		int[] location = new int[2];
		mWebView.getLocationOnScreen(location);

		x = location[0] + Math.round(xRatio * viewWidth);
		y = location[1] + Math.round(yRatio * viewHeight);

		w = Math.round(widthRatio * viewWidth);
		h = Math.round(heightRatio * viewHeight);

		return new Rect(x, y, x + w, y + h);
	}

	/**
	 * Must run after the base and max sizes are set, since the fitted size comes from
	 * computeScalePercent.
	 */
	private void layoutAd() {
		this.mWebView.setHasMaskView(false);
		int scale = computeScalePercent();
		int currVersion = Build.VERSION.SDK_INT;
		try {
			if (currVersion < Build.VERSION_CODES.KITKAT) {
				LogUtil.addLog("scale = " + scale);
				// the initial scale is only applied below API 19
				this.mWebView.setInitialScale(scale);
				
			} 

		} catch (NumberFormatException e) {
			e.printStackTrace();

		}
		RelativeLayout.LayoutParams webViewParams = (RelativeLayout.LayoutParams) this.mWebView
				.getLayoutParams();
		webViewParams.width = mAdWidth;
		webViewParams.height = mAdHeight;
		// The same params object is then also given to the mask, so both
		// share size and centering.
		webViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		// Each new ad hides the mask before the mask takes the ad's size.
		this.mMaskLayout.setVisibility(View.GONE);
		this.mMaskLayout.setLayoutParams(webViewParams);

		           
		// The close image is 70% of the ad height, twice as wide as tall, vertically centred
		// and aligned to the parent right with a 5 px margin.
		int buttonHeight = (int) (this.mAdHeight * this.mButtonScale);
		RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(
				buttonHeight * 2, buttonHeight);
		closeButtonParams.setMargins(0, 0, 5, 0);
		closeButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
		closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		this.mCloseButton.setLayoutParams(closeButtonParams);
		
		// The null Paint argument goes to setLayerType along with the software layer type.
		if(this.mSetLayerTypeMethod != null){
			try {
				this.mSetLayerTypeMethod.invoke(this.mWebView, android.view.View.LAYER_TYPE_SOFTWARE, null);
			} catch (Exception e) {
			}
		}
		
	}

	/**
	 * Lays out first so the page loads into the fitted size, and registers the layout after
	 * loading starts.
	 */
	private void loadHtmlContent(String htmlContent, String clickUrl) {
		layoutAd();
		this.mWebView.setClickUrl(clickUrl);
		this.mWebView.setHasMaskView(false);
		mWebView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8",
				null);
		registerView();
	}

	private void loadHtml(String html) {
		layoutAd();
		this.mWebView.setHasMaskView(false);
		mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		registerView();
	}

	/**
	 * Overridable hook; by default it hands this layout to AdViewHelper.register.
	 */
	protected void registerView() {
		AdViewHelper.register(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	
	
}
