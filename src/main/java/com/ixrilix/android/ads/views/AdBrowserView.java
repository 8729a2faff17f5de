/*
 * Shows an ad landing page full screen in a WebView. A centred loading GIF sits over the page, and
 * a bottom toolbar with a show/hide handle is built by initToolbar. Callers register static
 * callbacks and ad info before the activity starts. onCreate reads the intent extras, reports the
 * open to the callbacks, builds the view tree in initWebView and loads the URL. Closing runs
 * through closeBrowser, which tears down the WebView, reports the close and clears every static
 * callback. The same activity handles WebView downloads, sending APKs to DownloadManager by
 * reflection, and returns file-chooser results to the page through filePathCallback.
 */
package com.ixrilix.android.ads.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixrilix.android.ads.AdManager;
import com.ixrilix.android.ads.model.AdInfo;
import com.ixrilix.android.ads.core.AdLoader;
import com.ixrilix.android.ads.callback.AdActionListener;
import com.ixrilix.android.ads.callback.ResourceCallback;
import com.ixrilix.android.ads.callback.ScreenCallback;
import com.ixrilix.android.ads.controller.BaseAdController;
import com.ixrilix.android.ads.listener.AdWebEventListener;
import com.ixrilix.android.ads.util.AdConfig;
import com.ixrilix.android.ads.util.AdUtil;
import com.ixrilix.android.ads.util.ByteUtil;
import com.ixrilix.android.ads.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AdBrowserView extends Activity implements DownloadListener{	
	/**广告是否以浏览器方式打开**/
	public static boolean openedAsWeb = false;
	
	/**是否使用透明的webview**/
	private boolean transparent = true;
	
	/**
	 * Comes from the "downloadtrack" extra; when non-empty, downloadApk stores it encoded in a
	 * private file tagged with the DownloadManager id.
	 */
	private String downloadTrackUrl;
	
	public AdWebView webView;			//用于显示广告的webview
	GifImageView loadingView;		//加载过程中展示的loadingview
	FrameLayout rootFrame;
	protected RelativeLayout rootLayout;

	LinearLayout toolbarLayout;			//承载工具条的容器布局
	LinearLayout rightToolbar;
	RelativeLayout bottomBar;
	ImageButton handleButton;
	ImageButton backButton;				//返回按钮
	ImageButton forwardButton;			//前进按钮
	ImageButton closeButton;			//关闭按钮
	ImageButton shareButton;				//分享按钮
	Drawable toolbarBackground;
	
	Bitmap backIcon;
	Bitmap closeIcon;
	Bitmap forwardIcon;
	Bitmap handleCloseIcon;
	Bitmap handleOpenIcon;
	Bitmap stopIcon;
	Bitmap shareIcon;
	Bitmap shareGrayIcon;
	
	/**
	 * Given in dp and turned into pixels once in onCreate by multiplying by the screen density,
	 * e.g. 48 at density 3.0 becomes 144.
	 */
	int buttonHeight=48;
	int buttonWidth=48;
	int defaultColor = Color.DKGRAY;
	/**
	 * These static listeners are shared by all instances: onCreate calls onBrowserOpen on each
	 * non-null one, and releaseResources calls onBrowserClose and then nulls them, so they must be
	 * set again before every opening.
	 */
	private static AdActionListener browserCallback;
	private static ScreenCallback screenCallback;
	private static ResourceCallback resourceCallback;
	
	static AdWebEventListener browserEventListener;
	AdLoader blowDetector;
	
	/**
	 * Set through setAdListener and cleared to null in releaseResources.
	 */
	static AdInfo adInfo;
	
	Handler handler;					//handler处理
	
	//resouces files 
	final String backIconFile = "ixrilix_back.png";
	final String bgIconFile = "ixrilix_bg.png";
	final String finishIconFile = "ixrilix_finish.png";
	final String goIconFile = "ixrilix_go.png";
	final String handleCloseIconFile = "ixrilix_handleclose.png";
	final String handleOpenIconFile = "ixrilix_handleopen.png";
	final String stopIconFile = "ixrilix_stop.png";
	final String shareIconFile = "ixrilix_share.png";
	final String shareGrayIconFile = "ixrilix_share_gray.png";
	
	//全屏显示（自定义视图）相关的容器
	private FrameLayout outerLayout;
	/**
	 * Holds the full-screen view passed to LocalWebChromeClient.onShowCustomView; it stays GONE
	 * while no such view is shown.
	 */
	FrameLayout customViewContainer;
	private FrameLayout webContainer;	//承载webview的容器
	View customView;
	WebChromeClient.CustomViewCallback customViewCallback;

	/**
	 * Page state that initWebView resets on every call, including the call made after a
	 * configuration change; pendingLoads starts again at 1.
	 */
	boolean pageReady = false;
	String currentUrl;
	/**
	 * Filled in by LocalWebChromeClient.onReceivedTouchIconUrl; addBookmark prefers it over
	 * firstImageUrl.
	 */
	String touchIconUrl;
	boolean firstImageFound = false;
	String firstImageUrl;
	boolean scriptInjected = false;
	int pendingLoads = 1;
	
	boolean shareEnabled = false;
	
	/**
	 * Set by each of LocalWebChromeClient's openFileChooser variants, then used once and cleared
	 * in onActivityResult for request code 1.
	 */
	ValueCallback filePathCallback;
	/**
	 * Rewritten each time createImageCaptureIntent runs; onActivityResult falls back to this file
	 * when the picker returns OK without a data URI.
	 */
	private String cameraFilePath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableHardwareAccel();
		
		// The no-title feature has to be requested before setContentView, which first runs inside
		// initWebView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float scale = metrics.density;
		// Truncating cast, so at density 1.5 the 48 dp buttons become exactly 72 px.
		buttonHeight = (int)(buttonHeight * scale);
		buttonWidth = (int)(buttonWidth * scale);
		
		LogUtil.addLog("AdBrowserView onCreate");
		// Returns an empty string when the intent carries no extras; when opened as web it also
		// registers this activity in BaseAdController.
		String urlStr = readIntentExtras();
		if(browserCallback != null){
			browserCallback.onBrowserOpen();
		}
		if(screenCallback != null){
			screenCallback.onBrowserOpen();
		}
		if(resourceCallback!=null){
			resourceCallback.onBrowserOpen();
		}
		
		if(rootFrame == null){
			rootFrame = new FrameLayout(this);
			rootFrame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		}
		handler = new BrowserHandler(this);
		
		// Empties the shared AdConfig cache and drops it before the new page starts loading.
		if(AdConfig.cache != null){
			AdConfig.cache.clear();
			AdConfig.cache = null;
		}
		shareEnabled = false;
		LoadingThread loadingThread = new LoadingThread(this);
		loadingThread.start();
		// initWebView creates webView, so it must run before attachToActivity and loadUrl, which
		// would otherwise hit a null field.
		initWebView();
		webView.attachToActivity();
		webView.loadUrl(urlStr);
		LogUtil.addLog(urlStr);
	}

	
	/**
	 * A null argument is ignored, so the previously stored ad info is kept.
	 */
	public static void setAdListener(AdInfo ad){
		if(ad != null){
			adInfo = ad;
		}
	}
	
	/**设置监听器**/
	public static void setBrowserEventListener(AdWebEventListener eventListener){
		browserEventListener = eventListener;
	}
	
	public static final void setBrowserCallback(AdActionListener callback) {
        browserCallback = callback;
    }
	
	public static final void setScreenCallback(ScreenCallback callback){
		screenCallback = callback;
	}
	
	public static final void setResourceCallback(ResourceCallback callback){
		resourceCallback = callback;
	}	
	
	private void enableHardwareAccel() {
		// Reads the legacy string form of the API level; the hardware-acceleration window flag is
		// set only from API 11 on.
		int sdk = Integer.valueOf(android.os.Build.VERSION.SDK);
		if(sdk >= android.os.Build.VERSION_CODES.HONEYCOMB) {			
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);	
		}
	}
	
	/**
	 * All four keys are read only when extras exist; a missing "browserurl" yields null, which is
	 * then passed to loadUrl.
	 */
	private String readIntentExtras(){
		String urlStr = "";
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			openedAsWeb = extras.getBoolean("isopenweb");
			transparent = extras.getBoolean("istransparent");
			urlStr = extras.getString("browserurl");
			downloadTrackUrl = extras.getString("downloadtrack");

			if(openedAsWeb){
				BaseAdController.browserView = this;
			}
		}
		return urlStr;
	}
	
	/**初始化webview**/
	private void initWebView(){
		Display display = getWindowManager().getDefaultDisplay(); 
		int screenWidth = display .getWidth();
		int screenHeight = display .getHeight();
		
		pageReady = false;
		scriptInjected = false;
		pendingLoads = 1;
			
		// rootLayout is built once; setContentView runs only on that first call, so later calls
		// after rotation reuse the existing tree.
		if(rootLayout == null){
			rootLayout = new RelativeLayout(getApplicationContext());
			rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			rootFrame.addView(rootLayout);
			setContentView(rootFrame);
		}
		
		// The WebView and its clients are created only once, so a configuration change keeps the
		// loaded page, history and listeners.
		if(webView == null){
			webView = new AdWebView(this);
			if(transparent){
				int sdk = Integer.valueOf(android.os.Build.VERSION.SDK);
				if(sdk >= android.os.Build.VERSION_CODES.HONEYCOMB) {	
					// setLayerType is called by reflection with the LAYER_TYPE_SOFTWARE constant;
					// any failure is swallowed, and the transparent background is still applied on
					// the next line.
					try {
						Method method = webView.getClass().getMethod("setLayerType", int.class, Paint.class);
						method.invoke(webView, View.class.getField("LAYER_TYPE_SOFTWARE").getInt(View.class), null);
					} catch (Exception e) {
					}
				}
				webView.setBackgroundColor(Color.TRANSPARENT);
			}
			
			WebSettings settings = webView.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setUseWideViewPort(true);
			settings.setLoadWithOverviewMode(true);
			settings.setCacheMode(WebSettings.LOAD_DEFAULT);
			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			
			// Resulting tree: rootFrame > rootLayout > outerLayout > [customViewContainer,
			// tempLayout > webContainer > webView]; the loading GIF is added to rootLayout on top,
			// and initToolbar adds the bottom bar straight to rootFrame.
			outerLayout = new FrameLayout(this);
			outerLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT));
			customViewContainer = new FrameLayout(this);
			customViewContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT));
			customViewContainer.setVisibility(View.GONE);
			outerLayout.addView(customViewContainer);
			
			LinearLayout tempLayout = new LinearLayout(this);
			tempLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT));
			webContainer = new FrameLayout(this);
			webContainer.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT));
			tempLayout.addView(webContainer);
			webContainer.addView(webView);
			outerLayout.addView(tempLayout);
			rootLayout.addView(outerLayout);
			
			// Wires every WebView hook to helper objects that hold this activity; downloads come
			// back to onDownloadStart here.
			webView.setOldSdkListener(new PageListener(this));
			webView.setActivityHandler(new BrowserLifecycleListener(this));
			webView.setWebViewClient(new BrowserWebViewClient(this));
			webView.setWebChromeClient(new LocalWebChromeClient(this));
			webView.setDownloadListener(this);
			webView.setOnTouchListener(new WebViewTouchListener(this));
		}
		
		
		int defaultGifWidth = 64;
		int defaultGifHeight = 64;
		// A 64 dp square converted to pixels, e.g. 128 px at density 2.0, centred by the rule
		// below.
		int gifWidth = AdUtil.dpToPx(this, defaultGifWidth);
		int gifHeight = AdUtil.dpToPx(this, defaultGifHeight);
		
		if(loadingView == null){
			loadingView = new GifImageView(getApplicationContext());
			rootLayout.addView(loadingView);
			loadingView.setScaleType(ScaleType.FIT_CENTER);
			loadingView.bringToFront();
		}
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(gifWidth, gifHeight);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		loadingView.setLayoutParams(params);
		// A custom loading resource is used only if its id is non-zero and the resource exists;
		// otherwise the default GIF asset is opened.
		if(AdManager.getLoadingImg() != 0 && AdUtil.resourceExists(getResources(), AdManager.getLoadingImg())){
			loadingView.setGifResource(AdManager.getLoadingImg());
		} else {
			loadingView.setGifAsset(AdUtil.openAsset(this.getApplicationContext(), AdManager.getDefaultLoadingGifPath()));
		}
	}
	
	/**
	 * Builds a fresh bottom bar each time it is called, so any earlier bar must be removed from
	 * rootFrame first. The left part spans the screen width minus one button, e.g. 1080 - 144 =
	 * 936 px. Its four wrappers, holding close, back, forward and share in that order, each have
	 * weight 1 and so share that width evenly.
	 */
	final void initToolbar(){		
		/**左边工具条**/
		toolbarLayout = new LinearLayout(this);
		int width = this.getWindowManager().getDefaultDisplay().getWidth();
		RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams(width - buttonWidth, buttonHeight);
		layParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		toolbarLayout.setLayoutParams(layParams);
		toolbarLayout.setGravity(Gravity.CENTER);
		toolbarLayout.setOrientation(LinearLayout.HORIZONTAL);
		toolbarLayout.setBackgroundColor(Color.TRANSPARENT);
		
		LinearLayout.LayoutParams layParamsIcon = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, buttonHeight, 1);
		LinearLayout backButtonLayout = new LinearLayout(this);
		LinearLayout forwardButtonLayout = new LinearLayout(this);
		LinearLayout closeButtonLayout = new LinearLayout(this);
		LinearLayout shareButtonLayout = new LinearLayout(this);
		backButtonLayout.setLayoutParams(layParamsIcon);
		forwardButtonLayout.setLayoutParams(layParamsIcon);
		closeButtonLayout.setLayoutParams(layParamsIcon);
		shareButtonLayout.setLayoutParams(layParamsIcon);
		backButtonLayout.setGravity(Gravity.CENTER);
		forwardButtonLayout.setGravity(Gravity.CENTER);
		closeButtonLayout.setGravity(Gravity.CENTER);
		shareButtonLayout.setGravity(Gravity.CENTER);
		
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
		backButton = new ImageButton(this);
		forwardButton = new ImageButton(this);
		closeButton = new ImageButton(this);
		shareButton = new ImageButton(this);
		backButton.setLayoutParams(buttonParams);
		forwardButton.setLayoutParams(buttonParams);
		closeButton.setLayoutParams(buttonParams);
		shareButton.setLayoutParams(buttonParams);
		backButton.setImageBitmap(backIcon);
		forwardButton.setImageBitmap(forwardIcon);
		closeButton.setImageBitmap(closeIcon);
		// Share starts with the gray icon.
		shareButton.setImageBitmap(shareGrayIcon);
		backButton.setScaleType(ScaleType.CENTER_INSIDE);
		forwardButton.setScaleType(ScaleType.CENTER_INSIDE);
		closeButton.setScaleType(ScaleType.CENTER_INSIDE);
		shareButton.setScaleType(ScaleType.CENTER_INSIDE);
		backButton.setBackgroundColor(Color.TRANSPARENT);
		forwardButton.setBackgroundColor(Color.TRANSPARENT);
		closeButton.setBackgroundColor(Color.TRANSPARENT);
		shareButton.setBackgroundColor(Color.TRANSPARENT);
	    
		closeButtonLayout.addView(closeButton);
		backButtonLayout.addView(backButton);
		forwardButtonLayout.addView(forwardButton);
		shareButtonLayout.addView(shareButton);
		// 将按钮的容器来添加工具条
		toolbarLayout.addView(closeButtonLayout);
		toolbarLayout.addView(backButtonLayout);
		toolbarLayout.addView(forwardButtonLayout);
		toolbarLayout.addView(shareButtonLayout);
	    // 按钮事件处理
		backButton.setOnTouchListener(new BackTouchListener(this));
		forwardButton.setOnTouchListener(new ForwardTouchListener(this));
		closeButton.setOnTouchListener(new CloseTouchListener(this));
		shareButton.setOnTouchListener(new ShareTouchListener(this));

		// 右边按钮显示/隐藏底栏
		rightToolbar = new LinearLayout(this);
		RelativeLayout.LayoutParams paramsHandle = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
		paramsHandle.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightToolbar.setLayoutParams(paramsHandle);
		rightToolbar.setGravity(Gravity.CENTER);
		rightToolbar.setBackgroundDrawable(toolbarBackground);
		
		handleButton = new ImageButton(this);
		handleButton.setLayoutParams(buttonParams);
		// The handle shows the close icon while the toolbar is visible and the open icon while it
		// is hidden.
		if (AdManager.toolbarVisible) {
			handleButton.setImageBitmap(handleCloseIcon);
		}
		else {
			handleButton.setImageBitmap(handleOpenIcon);
		}
		handleButton.setScaleType(ScaleType.CENTER_INSIDE);
		handleButton.setBackgroundColor(Color.TRANSPARENT);
				
		rightToolbar.addView(handleButton);	
		bottomBar = new  RelativeLayout(this);
		FrameLayout.LayoutParams param =  new  FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, buttonHeight);
	    param.gravity = Gravity.BOTTOM;
	    bottomBar.setLayoutParams(param);
	    // The button row is attached only when the toolbar is visible; otherwise the bar shows
	    // just the handle, which then keeps the toolbar background.
	    if(AdManager.toolbarVisible==true){
	    	bottomBar.addView(toolbarLayout);
			rightToolbar.setBackgroundColor(Color.TRANSPARENT);	
			bottomBar.setBackgroundDrawable(toolbarBackground);
	    }
		handleButton.setOnClickListener(new HandleClickListener(this));
		bottomBar.addView(rightToolbar);
		rootFrame.addView(bottomBar);
	}
		
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		initWebView();
		if(loadingView != null){
			loadingView.setVisibility(View.GONE);
			loadingView.release();
			loadingView = null;
		}
		rootFrame.removeView(bottomBar);
		initToolbar();	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.addLog("adBrowseview onDestroy");
		// Each bitmap is recycled and nulled only if not yet recycled; one that is already
		// recycled keeps its reference.
		if(blowDetector != null){
			blowDetector.release();
			blowDetector = null;
		}

		if(backIcon != null){
			if(!backIcon.isRecycled()){
				backIcon.recycle();
				backIcon = null;
			}
		}
		if(closeIcon != null){
			if(!closeIcon.isRecycled()){
				closeIcon.recycle();
				closeIcon = null;
			}
		}
		if(forwardIcon != null){
			if(!forwardIcon.isRecycled()){
				forwardIcon.recycle();
				forwardIcon = null;
			}
		}
		if(handleCloseIcon != null){
			if(!handleCloseIcon.isRecycled()){
				handleCloseIcon.recycle();
				handleCloseIcon = null;
			}
		}
		if(handleOpenIcon != null){
			if(!handleOpenIcon.isRecycled()){
				handleOpenIcon.recycle();
				handleOpenIcon = null;
			}
		}
		if(stopIcon != null){
			if(!stopIcon.isRecycled()){
				stopIcon.recycle();
				stopIcon = null;
			}
		}
		if(shareIcon != null){
			if(!shareIcon.isRecycled()){
				shareIcon.recycle();
				shareIcon = null;
			}
		}
		if(shareGrayIcon != null){
			if(!shareGrayIcon.isRecycled()){
				shareGrayIcon.recycle();
				shareGrayIcon = null;
			}
		}
		
		if(loadingView != null){
			loadingView.setVisibility(View.GONE);
			loadingView.release();
			loadingView = null;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history; only when nothing is left does it close the
		// browser, and the key is consumed in both cases.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(webView != null){
				if(webView.canGoBack()){
					webView.goBack();
					return true;	//handled by me
				}
			}
			this.closeBrowser();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * 处理webview中的下载请求
	 */
	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		try{
			LogUtil.addLog("onDownloadStart");
			int sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK);		
			
			// 只有在SDK 9及以上的情况下才使用 DownloadManager
			if(webView.getUrl() == null && sdkVersion >= android.os.Build.VERSION_CODES.GINGERBREAD && mimetype.equalsIgnoreCase("application/vnd.android.package-archive") && 
					Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				downloadApk(url, contentDisposition);
			}else{// 不使用DownloadManager来下载的时候，直接交给系统处理
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		        
		        // For MP4 the type is set along with the URI, so the intent resolves to apps that
		        // handle that video type.
		        if(mimetype.equalsIgnoreCase("video/mp4")){
		        	intent.setDataAndType(uri, mimetype); 
		        }
		        this.startActivity(intent);  
			}
			
			// webview 当前没有页面时关闭browser
			if(webView.getUrl() == null){
				this.closeBrowser();
			}
		}catch(Exception e){
			LogUtil.addErrorLog(e.getMessage());
		}
	}
	
	/**使用 DownloadManager 来下载 APK 包，该方法只能在 SDK 9 以上调用**/
	@SuppressWarnings("unchecked")
	private void downloadApk(String url, String contentDisposition){
		try{
			//通过反射调用DownloadManager
			Class downloadManagerClass = null;
			Class downloadManagerRequestClass = null;

				// DownloadManager and its Request class are resolved by name through the class
				// loader instead of being referenced directly.
				downloadManagerClass = this.getClass().getClassLoader().loadClass("android.app.DownloadManager");
				downloadManagerRequestClass = this.getClass().getClassLoader().loadClass("android.app.DownloadManager$Request");   
				Class contextClass = Context.class;
			
				Field fieldDownloadService = contextClass.getField("DOWNLOAD_SERVICE");
				Object valDownloadService = fieldDownloadService.get(null);
				String srvName = valDownloadService.toString();    		
												
				Object downloadManager = 
						getSystemService(srvName);
				
				Uri u = Uri.parse(url);
				Object downloadRequest =
						downloadManagerRequestClass.getConstructor(Uri.class).newInstance(u);
				
				Method setAllowedNetworkTypes = downloadManagerRequestClass.getMethod("setAllowedNetworkTypes", int.class);
				Field NETWORK_MOBILE = downloadManagerRequestClass.getField("NETWORK_MOBILE");
				Field NETWORK_WIFI = downloadManagerRequestClass.getField("NETWORK_WIFI");
				
				int mobileVal = NETWORK_MOBILE.getInt(null);
				int wifiVal = NETWORK_WIFI.getInt(null);
				// The two network constants are bit flags, so OR-ing them allows both mobile and
				// Wi-Fi.
				setAllowedNetworkTypes.invoke(downloadRequest, mobileVal|wifiVal);
				
				downloadManagerRequestClass.getMethod("setAllowedOverRoaming",boolean.class).invoke(downloadRequest, false);
							
				MimeTypeMap mime = MimeTypeMap.getSingleton();
				// The type comes from the URL's extension and is null when the extension is
				// unknown.
				String newMimeType = mime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));			
				downloadManagerRequestClass.getMethod("setMimeType",String.class).invoke(downloadRequest, newMimeType);
				
				downloadManagerRequestClass.getMethod("setShowRunningNotification",boolean.class).invoke(downloadRequest, true);
				downloadManagerRequestClass.getMethod("setVisibleInDownloadsUi",boolean.class).invoke(downloadRequest, true);
				
				boolean sdCardPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
				Method setDestinationInExternalPublicDir = downloadManagerRequestClass.getMethod("setDestinationInExternalPublicDir", String.class,String.class);
				String fileName = "";	
				
				// Fallback name built from a yyyyMMddHHmmss stamp T. A URL ending in "/Game.APK"
				// gives "gameT.apk", one ending in "/app" gives "appT.apk", and a trailing "/"
				// leaves "T.apk".
				Date  nowDate = new Date();				
				Format format = new SimpleDateFormat("yyyyMMddHHmmss");
		        String timstr = format.format(nowDate);
		        fileName = timstr + ".apk";
				if(url != null && url.lastIndexOf("/") != -1){
					String urlFileName = url.substring(url.lastIndexOf("/")+1);			
					if(urlFileName != null && urlFileName.length() > 0){
						if(!urlFileName.toLowerCase().contains(".apk")){
							fileName = urlFileName + timstr + ".apk";
						}else{
							fileName = urlFileName.toLowerCase().replace(".apk", timstr + ".apk");
						}
					}
				}
				if(sdCardPresent){
					// With storage mounted, a non-empty Content-Disposition overrides that name
					// through URLUtil.guessFileName.
					if(contentDisposition != null && contentDisposition.length() > 0){
						fileName = URLUtil.guessFileName(url, contentDisposition, null);
					}
					//create save path
					String DIRECTORY_DOWNLOADS = "";
					Class environmentClass = Environment.class;
				
					// The public Downloads folder name is read by reflection; if it is empty, the
					// SD-card path plus "/download" is used.
					Field fieldDownloadDIR = environmentClass.getField("DIRECTORY_DOWNLOADS");
					Object valDwonloadDIR = fieldDownloadDIR.get(null);					
					DIRECTORY_DOWNLOADS = valDwonloadDIR.toString();
					if(DIRECTORY_DOWNLOADS.length() == 0){
						DIRECTORY_DOWNLOADS = AdUtil.getSdCardPath()+"/download";
					}
					
					setDestinationInExternalPublicDir.invoke(downloadRequest, DIRECTORY_DOWNLOADS, fileName);
				}
				
				Method setTitle = downloadManagerRequestClass.getMethod("setTitle", CharSequence.class);
				setTitle.invoke(downloadRequest, "下载应用");
				
				Method downloadEnqueue = downloadManagerClass.getMethod("enqueue", downloadManagerRequestClass);
				// enqueue returns the download id, which is used to name the tracking file below.
				long downloadId = (Long)downloadEnqueue.invoke(downloadManager, downloadRequest);
				
				//记录下载跟踪信息，文件名包含下载id
				if(downloadTrackUrl != null && downloadTrackUrl.length()>0){
				  String recordTimeStr = format.format(new Date());
				  FileOutputStream fileOuputStream=openFileOutput("ad_download_"+recordTimeStr+"_"+downloadId+".txt",Context.MODE_PRIVATE);
				  fileOuputStream.write(ByteUtil.encode(downloadTrackUrl.getBytes()));
				  fileOuputStream.flush();
				  fileOuputStream.close();	
				}
		}catch (Exception e){
			e.printStackTrace();
		}
	}	

	
	/** 释放资源并关闭 */
	final void closeBrowser(){
		LogUtil.addLog("closeAdBrowserView");
		releaseResources();
		finish();
	}
	
	/**
	 * Private, so it runs only through closeBrowser. The WebView is stopped and taken out of
	 * webContainer before destroy, and the field is nulled so the back key and the chrome client
	 * see no view.
	 */
	private void releaseResources(){
		if(webView != null){
			webView.detachFromActivity();
			webView.stopLoading();
			webView.clearCache(false);
			webContainer.removeView(webView);
			webView.clearHistory();
			webView.freeMemory();
			webView.destroy();
			webView = null;
		}
		
		if(loadingView != null){
			loadingView.setVisibility(View.GONE);
			loadingView.release();
			loadingView = null;
		}
		// A full-screen view still showing is taken down the same way as in onHideCustomView, so
		// the page gets onCustomViewHidden.
		if(customView!=null){
			customView.setVisibility(View.GONE);
			customViewContainer.removeView(customView);
			customView = null;
			customViewContainer.setVisibility(View.GONE);
			customViewCallback.onCustomViewHidden();
		}
		// Callbacks are notified first and nulled afterwards; an exception from one stops the
		// rest, including the resets below.
		try{
			if(browserCallback != null){
				browserCallback.onBrowserClose();
			}
            if(screenCallback != null){
            	screenCallback.onBrowserClose();
            }
            if(resourceCallback != null){
            	resourceCallback.onBrowserClose();
            }
            browserCallback = null;
            screenCallback = null;
            resourceCallback = null;
            
            if(openedAsWeb){
            	BaseAdController.browserView = null;
    		}
            adInfo = null;
            
        }catch(Exception e){
			e.printStackTrace();
        }
       
	}
	
    // 相册，照相功能容器
    final Intent createFileChooserIntent() {
    	//创建文件浏览器
    	Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
    	gallery.addCategory(Intent.CATEGORY_OPENABLE);
    	gallery.setType("*/*");
    	Intent chooserIntent = createChooserIntent(createImageCaptureIntent(),
    			createVideoCaptureIntent(),createAudioCaptureIntent());
    	chooserIntent.putExtra(Intent.EXTRA_INTENT, gallery);
    	return chooserIntent;
    }

    private Intent createChooserIntent(Intent... intents) {
    	Intent chooser = new Intent(Intent.ACTION_CHOOSER);
    	chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
    	chooser.putExtra(Intent.EXTRA_TITLE, "File Chooser");
    	return chooser;
    }
    //照相
    private Intent createImageCaptureIntent() {
    	Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    	File imagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    	File dir = new File(imagePath.getAbsolutePath() + File.separator + "browser-photos");
    	dir.mkdirs();
    	// The capture target is DCIM/browser-photos/<current millis>.jpg; the directory is created
    	// when missing.
    	cameraFilePath = dir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
    	imageCaptureIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraFilePath)));
    	return imageCaptureIntent;
    }
	private Intent createVideoCaptureIntent() {
    	return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }
	private Intent createAudioCaptureIntent() {
    	return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
    }
    

    
    /**
     * Request code 1 is the one LocalWebChromeClient uses. The returned data URI wins; with
     * RESULT_OK and no URI, the camera file is used if it exists. On cancel null is still
     * delivered, so the page's pending request is answered.
     */
    protected void onActivityResult(int requestCode,int resultCode,Intent intent){	
    	if(requestCode==1){
    		if(filePathCallback==null){
    			return;
    		}
    		Uri result = null;
    		if (intent != null && resultCode == Activity.RESULT_OK) {
    			result = intent.getData();
    		}
    		if (result == null && resultCode == Activity.RESULT_OK) {
    			File cameraFile = new File(cameraFilePath);
    			if (cameraFile.exists()) {
    				result = Uri.fromFile(cameraFile);
    				// Broadcast to the media scanner that there's a new photo on the device so it will show up right away in the gallery
    				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
    			}
    		}
    		filePathCallback.onReceiveValue(result);
    		filePathCallback = null;
    	}

    		
    }
	
	/**把页面加到桌面书签，图标用页面的touch icon，没有则用第一张图片**/
	void addBookmark(String url) {
		// An empty or null URL keeps the previous currentUrl.
		if (url != null && url.length() > 0) {
			currentUrl = url;
		}
		// The icon source is the touch icon if one was received, otherwise the first image URL,
		// which may be null.
		startLoadingThread(touchIconUrl != null ? touchIconUrl : firstImageUrl);
	}

	//启动处理指定地址的线程
	private synchronized void startLoadingThread(String urlString) {
		DownloadThread downloadThread = new DownloadThread(this, urlString);
		downloadThread.start();
	}
}
