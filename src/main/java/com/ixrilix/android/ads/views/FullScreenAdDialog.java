/*
 * Shows an HTML ad full screen in a black dialog, with a countdown label in the top-right corner,
 * built in onCreate from the AdInfo2 content. Setters called before show() wire listeners into the
 * dialog or its AdWebView, and setSize supplies the orientation and screen size that onCreate uses
 * to size the root layout, the window and the web view. An AdCountDownTimer ticks each second to
 * update the label and report progress to playListener, and calls
 * completeListener.handleFsEvent(false) when it runs out. A tap on the ad, a page load error or
 * the close button all end in dismiss, which stops the AdLoader, destroys the web view, restores
 * window attributes and orientation, and calls closeListener.onClose. The handler adds or removes
 * the close button on its own thread in response to two message codes.
 */
package com.ixrilix.android.ads.views;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrilix.android.ads.core.AdCountDownTimer;
import com.ixrilix.android.ads.model.AdInfo2;
import com.ixrilix.android.ads.core.AdLoader;
import com.ixrilix.android.ads.callback.AdLoadListener;
import com.ixrilix.android.ads.callback.AdPlayListener;
import com.ixrilix.android.ads.callback.AdTouchHandler;
import com.ixrilix.android.ads.callback.ScreenCallback;
import com.ixrilix.android.ads.listener.AdWebEventListener;
import com.ixrilix.android.ads.listener.AdWebOldSdkListener;
import com.ixrilix.android.ads.listener.AdWebViewListener;
import com.ixrilix.android.ads.util.AdUtil;
import com.ixrilix.android.ads.util.LogUtil;

public class FullScreenAdDialog extends AdBaseDialog  {
	private RelativeLayout rootLayout;
	/**
	 * Default countdown length in seconds. A value from setCountDownSeconds reaches the timer only
	 * if it is set before onCreate, because the timer is built there and only when none exists;
	 * onDetachedFromWindow also checks it is above zero before reporting onStop.
	 */
	int countDownSeconds = 5;
	AdCountDownTimer countDownTimer;
	TextView countDownView;
	AdPlayListener playListener;
	AdTouchHandler completeListener;
	AdLoadListener pageListener;
	private ScreenCallback closeListener;
	private int scaledWidth;
	private int scaledHeight;
	private RelativeLayout.LayoutParams webViewParams;
	/**
	 * A Handler built with no Looper binds to the thread that constructs the dialog, so the
	 * close-button changes posted by postShowCloseMessage (0) and postHideCloseMessage (1) run on
	 * that thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg!=null){
				switch(msg.what){
				// Message 0 adds a close button in the top-left corner; each message adds a
				// further button, since nothing checks for one already present.
				case 0 :
				    ImageView closeButton = new ImageView(context);
					closeButton.setImageBitmap(AdUtil.loadBitmap(context, "mraid_close.png"));
					closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
					RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
					closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
					closeButton.setBackgroundColor(Color.TRANSPARENT);
					closeButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							dismiss();
						}
					});
					closeButton.setVisibility(View.VISIBLE);
					closeButton.setLayoutParams(closeButtonParams);
					// After onCreate the root holds the web view at index 0 and the countdown
					// label at index 1, so this button becomes the child at index 2.
					rootLayout.addView(closeButton);
					closeButton.postInvalidate();
					break;
				case 1 :
					// Message 1 removes whatever child sits at index 2, so it relies on the close
					// button from message 0 being the third child.
					rootLayout.removeViewAt(2);
					rootLayout.postInvalidate();
					break;
						
				}
			}
		}
	};
	private AdLoader fsTimer;
	public FullScreenAdDialog(Context context,AdInfo2 adInfo) {
		super(context,adInfo);
		// Creating the web view here, not only in onCreate, gives the setters below a view to
		// configure before show() is called.
		webView = new AdWebView(context);
	}
	public void setPageListener(AdLoadListener pageListener){
		this.pageListener = pageListener;
	}
	public void setCompleteListener(AdTouchHandler completeListener){
		this.completeListener = completeListener;
	}
	public void setPlayListener(AdPlayListener playListener){
		this.playListener = playListener;
	}
	/**
	 * These web-view setters, and loadUrl below, do nothing once dismiss has set webView to null.
	 */
	public void setWebOldSdkListener(AdWebOldSdkListener adOldSdkHandler){
		if(this.webView!=null){
			webView.setOldSdkListener(adOldSdkHandler);
		}
	}
	public void setWebListener(AdWebEventListener eventHandler){
		if(this.webView!=null){
			webView.setEventHandler(eventHandler);
		}
	}

	public void loadUrl(String baseUrl){
		if(this.webView!=null&&baseUrl!=null){
			webView.setBaseUrl(baseUrl);
		}
	}
	public void setTouchListener(AdWebViewListener adWebViewTouchListener){
		if(this.webView!=null){
			webView.setActivityHandler(adWebViewTouchListener);
		}
	}
	public void setCloseListener(ScreenCallback closeListener){
		this.closeListener = closeListener;
	}
	/**
	 * The orientation and size are read only in onCreate, so this must be called before show() to
	 * take effect.
	 */
	public void setSize(int orientation,int width,int height) {
		this.orientation = orientation ;
		screenWidth = width;
		screenHeight = height;
	}
	public void pauseWebView(){
		if(webView!=null){
			webView.disableSensors();
		}
	}
	public void resumeWebView(){
		if(webView!=null){
			webView.enableSensors();
		}
	}
	public void postShowCloseMessage(){
		if(this.handler!=null){
			this.handler.sendEmptyMessage(0);
		}
	}
	public void postHideCloseMessage(){
		if(this.handler!=null){
			this.handler.sendEmptyMessage(1);
		}
	}
	/**
	 * Reuses the existing AdLoader if there is one; its task calls closeListener.dismiss.
	 * stopFsTimer drops it, so the next start builds a new one.
	 */
	public void startFsTimer() {
		if(fsTimer==null){
			fsTimer = new AdLoader(new Runnable(){
				@Override
				public void run() {
					if(closeListener!=null){
						closeListener.dismiss();
					}
				}
			});
		}
		fsTimer.start();
	}
	public void stopFsTimer(){
		if(fsTimer!=null){
			fsTimer.stop();
			fsTimer = null;
		}
	}
	public void reloadWebView(){
		if(webView!=null){
			webView.attachToActivity();
		}
	}
	public void setCountDownSeconds(int countDownSeconds){
		this.countDownSeconds = countDownSeconds;
	}
	/**
	 * After this, pauseFs and resumeFs do nothing until a later onCreate builds a new timer.
	 */
	public void releaseCountDownTimer(){
		if(this.countDownTimer!=null){
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}
	public void pauseFs(){
		if(this.countDownTimer!=null){
			LogUtil.addLog("fs parse");
			this.countDownTimer.pause();
		}
	}
	public void resumeFs(){
		if(this.countDownTimer!=null){
			LogUtil.addLog("fs resume");
			this.countDownTimer.resume();
		}
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Drawable dialogBackgroundColor = new ColorDrawable(Color.BLACK);
		getWindow().setBackgroundDrawable(dialogBackgroundColor);
		// The timer runs countDownSeconds*1000 ms with a tick every 1000 ms, so the default of 5
		// seconds gives 5000 ms.
		if(this.countDownTimer==null){
		this.countDownTimer = new AdCountDownTimer(countDownSeconds*1000,1000L){
			@Override
			public void onFinish() {
				if(FullScreenAdDialog.this.completeListener!=null){
					FullScreenAdDialog.this.completeListener.handleFsEvent(false);
				}
			}

			@Override
			public void onTick(long millisUntilFinished) {
				if(FullScreenAdDialog.this.countDownView!=null){
					// Integer division drops the fraction, so 4300 ms left shows as 4.
					int second = (int) millisUntilFinished / 1000;
					FullScreenAdDialog.this.countDownView.setText(" 广告剩余 "+second+" 秒 ");
					if(FullScreenAdDialog.this.playListener!=null){
						// The listener gets the total seconds, the seconds left and the view size
						// computed below in onCreate.
						FullScreenAdDialog.this.playListener.onProgress(FullScreenAdDialog.this.countDownSeconds,
								second,
								FullScreenAdDialog.this.viewWidth,
								FullScreenAdDialog.this.viewHeight);
					}
				}
			}
		};
		}
		// Orientation is forced only for an Activity context where AdUtil allows rotation; any
		// orientation value other than landscape or portrait leaves it unchanged.
		if (this.context instanceof Activity && AdUtil.isRotationAllowed(this.context)) {
			if(orientation == Configuration.ORIENTATION_LANDSCAPE){
				((Activity)this.context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else if (orientation == Configuration.ORIENTATION_PORTRAIT){
				((Activity)this.context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		// The top of the visible display frame is the space above the app window, which is taken
		// off the height: a screenHeight of 1920 with a top of 75 gives a viewHeight of 1845.
		Rect rectangle= new Rect();
		if(this.context instanceof Activity){
				Activity activity = (Activity)this.context;
				Window w = activity.getWindow();
				w.getDecorView().getWindowVisibleDisplayFrame(rectangle);
			} else {
				Window w = getWindow();
				w.getDecorView().getWindowVisibleDisplayFrame(rectangle);
		}
		this.viewWidth = screenWidth;
		this.viewHeight = screenHeight - rectangle.top;

		this.rootLayout = new RelativeLayout(this.context);

		this.rootLayout.setLayoutParams(new ViewGroup.LayoutParams(this.viewWidth, this.viewHeight));

		setContentView(this.rootLayout);

		Window window = getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		// A copy of the original window attributes, put back by dismiss.
		this.savedWindowAttributes = new WindowManager.LayoutParams();
		this.savedWindowAttributes.copyFrom(layoutParams);
		layoutParams.dimAmount = 0; // no dimming behind the dialog
		window.setAttributes(layoutParams);

		getWindow().setLayout(this.viewWidth, this.viewHeight);
		
		if (webView == null) {
			webView = new AdWebView(this.context);
		}
		
		// Build.VERSION.SDK is a string, so it is parsed to compare with the version codes.
		Integer version = Integer.valueOf(Build.VERSION.SDK);
		if (version >= Build.VERSION_CODES.HONEYCOMB){
			// Reflection calls setLayerType with LAYER_TYPE_SOFTWARE to make the web view render
			// in software; if any step throws, the exception is swallowed and the default layer
			// type stays.
			try {
				Method setLayerType = webView.getClass().getMethod("setLayerType", int.class,
						Paint.class);
				Class<View> viewClass = View.class;
				Field field;
				field = viewClass.getField("LAYER_TYPE_SOFTWARE");
				int softwareLayerType = field.getInt(viewClass);
				setLayerType.invoke(webView, softwareLayerType, null);
			} catch (Exception e) {}
		}
		if(adInfo!=null){
			if(adInfo.isTransparent()){
				webView.setBackgroundColor(Color.TRANSPARENT);
			}
			webView.setJsEnabled(adInfo.isJsEnabled());
			webView.setTransparent(adInfo.isTransparent());
		}
		// The scale is a percentage, computed from the ad's declared size and the view size.
		int scale = computeInitialScale();

		try {
			// The initial scale is applied only below KITKAT.
			if(Integer.valueOf(Build.VERSION.SDK)<Build.VERSION_CODES.KITKAT){
				webView.setInitialScale(scale);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		webView.setReady(false);
		this.webViewParams = new RelativeLayout.LayoutParams(this.viewWidth, this.viewHeight);
		this.webViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		webView.setLayoutParams(this.webViewParams);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// A finished page load is reported to pageListener together with the ad info.
				if(FullScreenAdDialog.this.pageListener!=null){
					FullScreenAdDialog.this.pageListener.success(FullScreenAdDialog.this.adInfo);
				}
			}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				LogUtil.addErrorLog("open url fail , err code is "+errorCode);
				// Any load error closes the whole dialog.
				dismiss();
			}
		});
		webView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Each finger lift on the ad dismisses the dialog; returning false still lets the
				// web view handle the event.
				if(event.getAction()==MotionEvent.ACTION_UP){
					dismiss();
				}
				return false;
			}
		});
		this.rootLayout.addView(this.webView);

		this.countDownView = new TextView(this.context);
		RelativeLayout.LayoutParams countDownParams =new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		countDownParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		countDownParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		this.countDownView.setBackgroundColor(Color.BLACK);
		// An alpha of 80 out of 255 makes the label's black background translucent over the ad.
		this.countDownView.getBackground().setAlpha(80);
		this.countDownView.setLayoutParams(countDownParams);
		this.countDownView.setTextColor(Color.WHITE);
		this.countDownView.setText(" 广告剩余 ");
		this.countDownView.append(String.valueOf(this.countDownSeconds));
		this.countDownView.append(" 秒 ");
		this.rootLayout.addView(this.countDownView);
		String content = adInfo.getContent();
		// The ad HTML is loaded as data with a null base URL, so the page loads as about:blank.
		this.webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
		// The countdown starts as soon as the load is queued, not when the page finishes.
		this.countDownTimer.start();
	}
	/**
	 * Fits the ad's declared size into the view at its own aspect ratio and returns the width
	 * ratio as a percent. For a 320x480 ad in a 640x1000 view, scaledHeight is 640*480/320 = 960,
	 * which fits; 960 is not below 960, so scaledWidth becomes 960*320/480 = 640, the ratio is
	 * 2.00 and the result is 200. A non-numeric width or height throws NumberFormatException out
	 * of this method.
	 */
	private int computeInitialScale() {
		int adWidth =0; int adHeight=0;
		if(adInfo.getWidth()!=null&&adInfo.getWidth().length()>0){
			 adWidth = Integer.valueOf(adInfo.getWidth());
		}
		if(adInfo.getHeight()!=null&&adInfo.getHeight().length()>0){
			 adHeight = Integer.valueOf(adInfo.getHeight());
		}
		// A missing or zero dimension returns 1 and leaves the scaledWidth and scaledHeight fields
		// as they were.
		if(adWidth==0||adHeight==0) {return 1;}
		int scaledWidth = viewWidth;
		int scaledHeight = viewWidth * adHeight/ adWidth; 
		if(scaledWidth>viewWidth) {scaledWidth = viewWidth;}
		if(scaledHeight>viewHeight) scaledHeight = viewHeight;
		this.scaledWidth=scaledWidth;
		this.scaledHeight=scaledHeight;
		// Whichever side limits the fit decides: if full width gives a height under the cap, the
		// height shrinks, otherwise the width is cut to match the capped height.
		if(scaledWidth*adHeight/adWidth<scaledHeight){
			this.scaledHeight = scaledWidth*adHeight/adWidth;
		}else{
			this.scaledWidth = scaledHeight*adWidth/adHeight;
		}
		int scale =100;
		try {
			double ratio = this.scaledWidth/((double)adWidth);
			// The ratio is rounded to two decimals through String.format, with a decimal point
			// whatever the default locale.
			scale=(int)(Double.valueOf(String.format(Locale.US,"%.2f",ratio))*100);
		} catch (NumberFormatException e) {
			LogUtil.addErrorLog("scale error ="+e.getMessage());
		}
		return scale;
	}
	@Override
	public void onDetachedFromWindow() {
		// Cancelling the timer on detach stops ticks and onFinish from reaching listeners of a
		// dialog that is gone.
		releaseCountDownTimer();
		if(this.countDownSeconds>0&&this.playListener!=null){
		this.playListener.onStop();
		}
		super.onDetachedFromWindow();
	}
	@Override
	public void dismiss() {
		// Stopping the AdLoader first keeps its task from calling closeListener.dismiss after this
		// dialog has closed.
		stopFsTimer();
		// Views are removed from the layout before the web view is destroyed.
		rootLayout.removeAllViews();
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		if (savedWindowAttributes != null)
			getWindow().setAttributes(savedWindowAttributes);
		// originalOrientation comes from AdBaseDialog and undoes the orientation onCreate may have
		// forced.
		if(context!=null&&context instanceof Activity){
			((Activity) context).setRequestedOrientation(originalOrientation);
		}
		if(closeListener!=null){
			// closeListener hears onClose before the dialog itself goes away.
			closeListener.onClose();
		}
		super.dismiss();
	}
	
}
