/*
 * Handles the WebView's chrome events for one AdBrowserView by writing straight into its
 * package-visible fields. It records the touch icon and title and removes the loading GIF once
 * progress reaches 80. JavaScript alerts and geolocation requests become modal dialogs, and
 * full-screen video is swapped into customViewContainer. Every file-chooser entry point ends in
 * startActivityForResult with request code 1, which AdBrowserView.onActivityResult answers.
 */
package com.ixrilix.android.ads.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class LocalWebChromeClient extends WebChromeClient {
	final AdBrowserView browser;
	
	LocalWebChromeClient(AdBrowserView adBrowserView) {
		this.browser = adBrowserView;
		
	}

	// 取得HTML中Touch Icon的URL
	@Override
	public void onReceivedTouchIconUrl(WebView view,
			String url, boolean precomposed) {
		browser.touchIconUrl = url;
		super.onReceivedTouchIconUrl(view,url,precomposed);
	}
	 /**
	  * The page message becomes the dialog title, and the dialog cannot be cancelled, so it closes
	  * only through the OK button and its AlertOkListener.
	  */
	 public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			AlertDialog.Builder b = new AlertDialog.Builder(browser)
					.setTitle(message)
					.setPositiveButton("确定",new AlertOkListener(this,result));
			b.setCancelable(false);
			b.create();
			b.show();
		 return true;
		 }
	//重写进度改变
	@Override
	public void onProgressChanged(WebView webView, int progress){
		// From 80 % on, the GIF is released and nulled, so later progress events skip it.
		if(progress >= 80 && browser.loadingView != null){
			browser.loadingView.setVisibility(View.GONE);
			browser.loadingView.release();
			browser.loadingView = null;
		}
		super.onProgressChanged(webView, progress);
	}
	@Override
	public void onGeolocationPermissionsShowPrompt(final String origin,final GeolocationPermissions.Callback callback) {
		super.onGeolocationPermissionsShowPrompt(origin, callback);
		// The answer is passed with retain set to false, so the page's origin is asked again on
		// its next request.
		AlertDialog.Builder b = new AlertDialog.Builder(browser)
				.setMessage(origin + " 请求获取您的位置信息")
				.setPositiveButton("允许", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.invoke(origin, true, false);
					}
				})
				.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.invoke(origin, false, false);
					}
				});
		b.setCancelable(false);
		b.create();
		b.show();
	}
	
	public void onShowCustomView(View view,CustomViewCallback callback) {
	    // The WebView is hidden before the check, and a second request while a view is already
	    // shown is refused through its own callback.
	    browser.webView.setVisibility(View.GONE);
	    if (browser.customView != null) {
	        callback.onCustomViewHidden();
	        return;
	    }
	    browser.customViewContainer.addView(view);
	    browser.customView = view;
	    browser.customViewCallback = callback;
	    browser.customViewContainer.setVisibility(View.VISIBLE);
	}

	public void onHideCustomView() {
		if (browser.customView == null)
			return;

		browser.customView.setVisibility(View.GONE);
		browser.customViewContainer.removeView(browser.customView);
		browser.customView = null;
		browser.customViewContainer.setVisibility(View.GONE);
		// The stored callback is told the view is gone before the WebView is made visible again.
		browser.customViewCallback.onCustomViewHidden();
		browser.webView.setVisibility(View.VISIBLE);
	}

	@Override
	public Bitmap getDefaultVideoPoster() {
		return super.getDefaultVideoPoster();
	}

	@Override
	public View getVideoLoadingProgressView() {
		return super.getVideoLoadingProgressView();
	}
	
	private Bitmap mDefaultVideoPoster;

	@Override
	public void onReceivedTitle(WebView view, String title) {
	    browser.setTitle(title);
	}	
	
    /**
     * These overloads serve WebView versions that call openFileChooser; all reach the two-argument
     * form, and its chooser intent does not depend on acceptType.
     */
    public void openFileChooser(ValueCallback uploadMsg, String acceptType, String capture) {    
    	browser.filePathCallback = uploadMsg;		
    	openFileChooser(browser.filePathCallback, acceptType);
    } 
    
	public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
		browser.filePathCallback = uploadMsg;
		browser.startActivityForResult(browser.createFileChooserIntent(), 1);
	}
	
	public void openFileChooser(ValueCallback uploadMsg) {
		browser.filePathCallback = uploadMsg;
		openFileChooser(browser.filePathCallback,"");
	}

	// Android 5.0起WebView只调用这个方法，选中的文件以数组返回
	@Override
	public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> callback, FileChooserParams params) {
		openFileChooser(new ValueCallback<Uri>() {
			public void onReceiveValue(Uri uri) {
				callback.onReceiveValue(uri != null ? new Uri[] { uri } : null);
			}
		});
		return true;
	}

}
