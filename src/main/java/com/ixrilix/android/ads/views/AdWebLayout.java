package com.ixrilix.android.ads.views;

import android.content.Context;
import android.graphics.Bitmap;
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

/**
 * Hosts one ad web view plus a dim mask overlay holding a close image. The web view starts at 0x0
 * and only gets its real size from layoutAd, once ad info arrives.
 */
public final class AdWebLayout extends RelativeLayout {
	private Context mContext;
	private DisplayMetrics mDisplayMetrics;

	AdWebView mWebView;
	RelativeLayout mMaskLayout;
	ImageView mCloseButton;

	private float mButtonScale = 0.7f;

	private int mScreenWidth;
	private int mScreenHeight;
	private int mMaxWidth;
	private int mMaxHeight;

	private int mBaseWidth = 640;
	private int mBaseHeight = 100;
	private int mAdWidth;
	private int mAdHeight;
	

	AdStateListener mClickListener;

	private AdLoader mRefreshTimer;
	
    private Method mSetLayerTypeMethod;
	
	/**
	 * 自定义webview触控处理事件
	 */
	AdTouchHandler mTouchHandler;

	public void initViews() {

		this.mDisplayMetrics = this.mContext.getResources()
				.getDisplayMetrics();
		this.mWebView = new AdWebView(this.mContext);
		this.mWebView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		addView(this.mWebView);

		this.mMaskLayout = new RelativeLayout(this.mContext);
		// Opaque black; the alpha of 80 set next (out of 255) turns it into a translucent dim
		// layer over the ad.
		this.mMaskLayout.setBackgroundColor(-16777216);

		this.mMaskLayout.getBackground().setAlpha(80);
		this.mCloseButton = new ImageView(this.mContext);
		Bitmap closeButton = AdUtil.loadBitmap(this.mContext,
				"ixrilix_btnconfirm.png");
		this.mCloseButton.setImageBitmap(closeButton);
		this.mCloseButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		this.mMaskLayout.addView(this.mCloseButton);

		// The mask stays hidden until a touch lands outside the click rect in handleTouch, and
		// each layoutAd hides it again.
		this.mMaskLayout.setVisibility(View.GONE);
		addView(this.mMaskLayout);

		this.mCloseButton.setClickable(false);

		this.mMaskLayout.setOnTouchListener(new OverlayTouchListener(
				this));

		// setLayerType is looked up by reflection so older API levels still load
		try {
			// Stays null unless the flag is set and the API level is 11 or higher; layoutAd skips
			// the software layer call when it is null.
			if(AdManager.useSoftwareLayer && Build.VERSION.SDK_INT >= 11){
		        this.mSetLayerTypeMethod = this.mWebView.getClass().getMethod("setLayerType", int.class,Paint.class);
			}
		} catch (NoSuchMethodException e) {
		}

	}

	public AdWebLayout(Context paramContext) {
		super(paramContext);
		this.mContext = paramContext;
		initViews();
	}

	public void setClickListener(AdStateListener paramAdViewClickListener) {
		this.mClickListener = paramAdViewClickListener;
		if (this.mWebView != null)
			this.mWebView.setAdStateListener(paramAdViewClickListener);
	}

	public void setTouchHandler(AdTouchHandler paramAdViewTouchHandler) {
		this.mTouchHandler = paramAdViewTouchHandler;
	}

	public void setWebViewListener(AdWebViewListener paramAdWebViewListener) {

		if (this.mWebView != null)
			this.mWebView.setActivityHandler(paramAdWebViewListener);
	}

	public void setLoadListener(AdLoadListener paramAdLoadListener) {
		if (this.mWebView != null)
			this.mWebView.setStatusListener(paramAdLoadListener);
	}

	public void setActionListener(AdActionListener paramAdActionListener) {
		if (this.mWebView != null)
			this.mWebView.setController(paramAdActionListener);
	}

	public void setOldSdkListener(AdWebOldSdkListener paramAdWebOldSdkListener) {
		if (this.mWebView != null)
			this.mWebView.setOldSdkListener(paramAdWebOldSdkListener);
	}

	public void loadUrl(String paramString) {
		if ((this.mWebView != null) && (paramString != null))
			this.mWebView.setBaseUrl(paramString);
	}

	public void setWebEventListener(AdWebEventListener paramAdWebEventListener) {
		if (this.mWebView != null)
			this.mWebView.setEventHandler(paramAdWebEventListener);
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

	public void setAdConfig(AdInfo paramConfig) {
		if (this.mWebView != null)
			this.mWebView.setDeviceInfo(paramConfig);
	}

	public void destroyAd() {
		if (this.mWebView != null)
			this.mWebView.destroyAd();
	}

	public void startRefresh() {
		// The timer is created lazily and reused across start calls; stopRefresh drops it, so the
		// next start builds a fresh one.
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
	 * Fits the base aspect ratio into the screen and caller limits, storing the result in
	 * mAdWidth/mAdHeight, and returns the width as a percentage of the base width. Example:
	 * portrait 720 px wide, base 640x100, no limits gives max 720x112; 720*100/640=112 is not
	 * below 112, so width=112*640/100=716 and scale=(int)(1.12*100)=112.
	 */
	private int computeScalePercent() {

		if (AdManager.allowLandscape) {
			mScreenWidth = mDisplayMetrics.widthPixels;
			mScreenHeight =mDisplayMetrics.heightPixels;
		} else {
			// Without landscape the shorter side is always treated as width, so a rotated device
			// measures as portrait.
			if (mDisplayMetrics.widthPixels >= mDisplayMetrics.heightPixels) {
				mScreenWidth = mDisplayMetrics.heightPixels;
				mScreenHeight = mDisplayMetrics.widthPixels;
			} else {
				mScreenWidth = mDisplayMetrics.widthPixels;
				mScreenHeight = mDisplayMetrics.heightPixels;
			}
		}

		int maxWidth = mScreenWidth;
		// Default height limit keeps the base ratio at full screen width; a base width of zero
		// would throw here.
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

		// Integer division truncates, so the final size can be a pixel or two under the exact
		// ratio.
		if (maxWidth * mBaseHeight / mBaseWidth < maxHeight) {
			mAdHeight = maxWidth * mBaseHeight / mBaseWidth;
		} else {
			mAdWidth = maxHeight * mBaseWidth / mBaseHeight;
		}

		int defualtScale = 100;
		try {
			// Rounds the ratio to two decimals before scaling to a percent, always with a decimal
			// point so that Double.valueOf reads it whatever the default locale.
			defualtScale = (int) (Double.valueOf(String.format(Locale.US, "%.2f",
					(double) mAdWidth / (double) mBaseWidth)) * 100.0);
		} catch (NumberFormatException e) {
			LogUtil.addErrorLog("scale error =" + e.getMessage());
		}
		return defualtScale;
	}

	public void loadAdInfo(AdInfo2 paramAdInfo2, int paramInt1,
			int paramInt2, int paramInt3, int paramInt4, int paramInt5,
			int paramInt6) {
		if (paramAdInfo2 != null) {
			try {
				// Non-numeric sizes keep the previous base values, 640x100 on first use. A null
				// paramAdInfo2 loads nothing.
				mBaseWidth = Integer.valueOf(paramAdInfo2.getWidth());
				mBaseHeight = Integer
						.valueOf(paramAdInfo2.getHeight());
				
			} catch (NumberFormatException e) {
				

			}
			
		} else {
			return;
		}

		// Values of zero or less mean no limit in computeScalePercent.
		this.mMaxWidth = paramInt1;
		this.mMaxHeight = paramInt2;

		this.mWebView.setTrackData(paramAdInfo2.getTrackData());
		
		this.mWebView
				.setExtraData(paramAdInfo2.getExtraData());

		
		this.mWebView.setPlacementType(EnumUtil.PLACEMENT_TYPES.inline);
		this.mWebView.setJsEnabled(paramAdInfo2.isJsEnabled());


		// Only the type "ht5" passes a click URL to the web view; any other type loads the content
		// without one.
		if (paramAdInfo2.getAdType().equalsIgnoreCase("ht5")) {
			loadHtmlContent(paramAdInfo2.getContent(),
					paramAdInfo2.getClickUrl());
		} else {
			loadHtml(paramAdInfo2.getContent());
		}

		// Argument order matters: the 3rd and 4th ints go last to WebTouchListener, the 5th and
		// 6th first.
		this.mWebView.setOnTouchListener(new WebTouchListener(this,
				paramAdInfo2, paramInt5, paramInt6, paramInt3, paramInt4));
	}

	/**
	 * Raw screen coordinates are tested, so the rect must be in screen space, as getClickRect
	 * builds it. Touches inside go to the touch handler; touches outside show the mask and are
	 * reported as not handled.
	 */
	final boolean handleTouch(View paramView, MotionEvent paramMotionEvent,
			Rect paramRect) {
		if (paramRect.contains((int) paramMotionEvent.getRawX(),
				(int) paramMotionEvent.getRawY())) {
			if (this.mClickListener != null)
				mClickListener.onClickInside();
			boolean handled = false;
			if (this.mTouchHandler != null)
				handled = this.mTouchHandler.handleTouch(paramView, paramMotionEvent);
			return handled;
		}
		this.mMaskLayout.setVisibility(0);
		if (this.mClickListener != null)
			this.mClickListener.onClickOutside();
		return false;
	}

	/**
	 * Arguments are percentages of the web view size: x, y offset, then width, height. Example: a
	 * 600x100 view at screen (0,200) with 10,20,50,60 gives Rect(60,220,360,280). Before layout
	 * the view size is 0, giving an empty rect.
	 */
	final Rect getClickRect(int paramInt1, int paramInt2, int paramInt3,
			int paramInt4) {
		float f1 = Float.valueOf(paramInt1) / 100.0f;
		float f4 = Float.valueOf(paramInt2) / 100.0f;
		float f3 = Float.valueOf(paramInt3) / 100.0f;
		float f2 = Float.valueOf(paramInt4) / 100.0f;
		int i = mWebView.getWidth();
		int j = mWebView.getHeight();

		int k = 2;
		int x = 0;
		int y = 0;
		int w = 0;
		int h = 0;

		int[] arrayOfInt = new int[k];
		mWebView.getLocationOnScreen(arrayOfInt);

		x = arrayOfInt[0] + Math.round(f1 * i);
		y = arrayOfInt[1] + Math.round(f4 * j);

		w = Math.round(f3 * i);
		h = Math.round(f2 * j);

		Rect local = new Rect(x, y, x + w, y + h);
		return local;
	}

	private void layoutAd() {
		this.mWebView.setHasMaskView(false);
		int scale = computeScalePercent();
		int currVersion = Build.VERSION.SDK_INT;
		try {
			if (currVersion < 19) {
				LogUtil.addLog("scale = " + scale);
				// the initial scale is only applied below API 19
				this.mWebView.setInitialScale(scale);
				
			} 

		} catch (NumberFormatException e) {
			e.printStackTrace();

		}
		RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams) this.mWebView
				.getLayoutParams();
		localLayoutParams.width = mAdWidth;
		localLayoutParams.height = mAdHeight;
		// 13 is CENTER_IN_PARENT. The same params object is then also given to the mask, so both
		// share size and centering.
		localLayoutParams.addRule(13);
		
		this.mMaskLayout.setVisibility(View.GONE);
		this.mMaskLayout.setLayoutParams(localLayoutParams);

		           
		// The close image is 70% of the ad height, twice as wide as tall, vertically centred (15)
		// and aligned to the parent right (11) with a 5 px margin.
		int i = (int) (this.mAdHeight * this.mButtonScale);
		RelativeLayout.LayoutParams localLayoutParams2 = new RelativeLayout.LayoutParams(
				i * 2, i);
		localLayoutParams2.setMargins(0, 0, 5, 0);
		localLayoutParams2.addRule(15);
		localLayoutParams2.addRule(11);
		this.mCloseButton.setLayoutParams(localLayoutParams2);
		
		if(this.mSetLayerTypeMethod != null){
			try {
				// Reflection failures are ignored, leaving the default layer type.
				this.mSetLayerTypeMethod.invoke(this.mWebView, android.view.View.LAYER_TYPE_SOFTWARE, null);
			} catch (Exception e) {
			}
		}
		
	}

	private void loadHtmlContent(String htmlContent, String clickUrl) {
		// Layout must run before loading so the initial scale and size are in place first.
		layoutAd();
		this.mWebView.setClickUrl(clickUrl);
		this.mWebView.setHasMaskView(false);
		mWebView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8",
				null);
		registerView();
	}

	private void loadHtml(String html420) {
		layoutAd();
		this.mWebView.setHasMaskView(false);
		mWebView.loadDataWithBaseURL(null, html420, "text/html", "utf-8", null);
		registerView();
	}

	protected void registerView() {
		AdViewHelper.register(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	
	
}
