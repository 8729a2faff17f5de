/*
 * Shows a supplied AdWebView in a full-screen, non-cancelable black dialog, centred in a content
 * area sized from AdDialogConfig, with a close button at the top right. The config's
 * useCustomClose decides whether the close image is drawn, and backAction, when set, takes the
 * place of dismiss for the close button and content errors and also runs on the back key. dismiss
 * restores the saved window attributes, detaches the content listener and empties the content
 * area.
 */
package com.ixrilix.android.ads.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixrilix.android.ads.listener.ContentListener;
import com.ixrilix.android.ads.util.AdUtil;

public class WebAdDialog extends Dialog {
	AdWebView webView;
	Context context;
	AdDialogConfig config;
	RelativeLayout rootLayout;
	private ImageView closeButton;
	DisplayMetrics metrics ;
	RelativeLayout contentLayout;
	private int contentWidth;
	private int contentHeight;
	Object lock = new Object();
	int screenWidth;
	int screenHeight;
	private int closeButtonMinHeight = 50;
	private int closeButtonMinWidth = 50;
	private WindowManager.LayoutParams savedWindowAttributes;
	private RelativeLayout.LayoutParams webViewParams;
	public WebAdDialog(Context context,AdWebView adWebView,AdDialogConfig config) {
		super(context);
		this.context = context;
		this.webView = adWebView;
		this.config = config;
		
	}
	public void setConfig(AdDialogConfig config){
		this.config = config;
	}
	/**
	 * Must run after onCreate, since closeButton is created there.
	 */
	public void updateConfig(AdDialogConfig config){
		this.config = config;
		if(config!=null&&config.useCustomClose!=null){
			// With a custom close the image is cleared, leaving a transparent button of the
			// minimum size that still takes taps.
			if(config.useCustomClose){
				this.closeButton.setImageBitmap(null);
			} else {
				Bitmap imageBitmap = AdUtil.loadBitmap(this.context, "mraid_close.png");
				this.closeButton.setImageBitmap(imageBitmap);
				this.closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
		}
		
	}
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Drawable dialogBackgroundColor = new ColorDrawable(Color.BLACK);
		getWindow().setBackgroundDrawable(dialogBackgroundColor);
		
		
	// From HONEYCOMB on, the dialog window is hardware accelerated.
	if(Integer.valueOf(Build.VERSION.SDK)>=Build.VERSION_CODES.HONEYCOMB){
		getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
	}
		
		// Not cancelable, so the back key does not close the dialog by default; onKeyDown handles
		// it instead.
		setCancelable(false);
		
		metrics = context.getResources().getDisplayMetrics();
		Rect rectangle= new Rect();
		if(context instanceof Activity){
            Activity activity = (Activity)context;
            Window w = activity.getWindow();
            w.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        }
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels-rectangle.top;
		float dipDensity = metrics.density;
		this.closeButtonMinHeight = (int) (this.closeButtonMinHeight * dipDensity);
		this.closeButtonMinWidth  = (int) (this.closeButtonMinWidth * dipDensity);
		// A null or non-positive width or height falls back to the screen size: a config width of
		// 300 and a null height on a 1080x1845 screen give a 300x1845 content area. config must be
		// non-null here.
		if(config.width==null||config.width<=0){
			contentWidth = screenWidth; 
		} else{
			contentWidth = config.width;
		}
		if(config.height==null||config.height<=0){
			contentHeight = screenHeight;
		}else {
			contentHeight = config.height;
		}
		ViewGroup.LayoutParams rootLayoutParams = new ViewGroup.LayoutParams(
				screenWidth, screenHeight);
		rootLayout  = new RelativeLayout(context);
		rootLayout.setLayoutParams(rootLayoutParams);
		setContentView(rootLayout);
		
		Window window = getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		this.savedWindowAttributes = new WindowManager.LayoutParams();
		this.savedWindowAttributes.copyFrom(layoutParams);
		layoutParams.dimAmount = 0; // no dimming behind the dialog
		window.setAttributes(layoutParams);
		 
		getWindow().setLayout(screenWidth,screenHeight);
		
		contentLayout= new RelativeLayout(context);
		RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
				 contentWidth, contentHeight);
		
		contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		contentLayout.setLayoutParams(contentParams);
		rootLayout.addView(contentLayout);
		
		
		context.getResources().getConfiguration();
		
		if(webView==null){
			webView = new AdWebView(context);
		}
		// A transparent web view gets a transparent background, so the black window shows through.
		if(webView.isTransparent()){webView.setBackgroundColor(Color.TRANSPARENT);}
		webViewParams = new RelativeLayout.LayoutParams(
				 contentWidth, contentHeight);
		webViewParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
		webView.setLayoutParams(webViewParams);
		
		// The web view is added before the close button, so the button is drawn on top of it.
		contentLayout.addView(webView);
		/**add closeButton*/
		this.closeButton = new ImageView(context);
		/**close button size*/
		closeButton.setMinimumHeight(closeButtonMinHeight);
		closeButton.setMinimumWidth(closeButtonMinWidth);
		/**close button background color*/
		closeButton.setBackgroundColor(Color.TRANSPARENT);
		/**close image*/
		if(config!=null&&config.useCustomClose!=null){
			if(!config.useCustomClose){
				Bitmap imageBitmap = AdUtil.loadBitmap(this.context, "mraid_close.png");
				closeButton.setImageBitmap(imageBitmap);
				closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
			} 
		}
		closeButton.setOnClickListener(new View.OnClickListener() {	
			// Like the back key, runs backAction (the bridge close) when it is set.
			public void onClick(View v) {
				if(config!=null&&config.backAction!=null){config.backAction.run();}else{dismiss();}
			}
		});
	
		if(closeButton!=null){
			closeButton.setLayoutParams(buildCloseButtonParams());	
			contentLayout.addView(closeButton);
		}

		webView.setContentListener(new ContentListener() {
			public void onSuccess() {
				
			}
			
			public void onStart() {
				
			}
			// Any content error closes the dialog, through backAction (the bridge close) when it is set.
			public void onError(int errorCode) {
				if(config!=null&&config.backAction!=null){config.backAction.run();}else{dismiss();}
			}
		
		});
	}	
	/**
	 * Places the close button in the top-right corner of the content area.
	 */
	protected RelativeLayout.LayoutParams buildCloseButtonParams() {
		RelativeLayout.LayoutParams closeButtonParams = 
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		return closeButtonParams;

	}
	@Override
	public void dismiss() {
		if (this.savedWindowAttributes != null)
			getWindow().setAttributes(this.savedWindowAttributes);
		// Clearing the content listener keeps a later content error from calling dismiss again.
		webView.setContentListener(null);
		this.contentLayout.removeAllViews();
		super.dismiss();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key runs backAction and then goes on to the default handling; because the
		// dialog is not cancelable, without a backAction the back key does not close it.
		if(keyCode==KeyEvent.KEYCODE_BACK && config!=null && config.backAction!=null ){
			config.backAction.run();
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
