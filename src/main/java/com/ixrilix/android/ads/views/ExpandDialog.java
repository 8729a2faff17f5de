/*
 * Shows ad HTML in a full-window dialog built around an AdWebView, with a close button in the
 * top-right corner that starts hidden. Callers attach listeners and call setScreenInfo before
 * show. onCreate then sizes the window, sets the orientation if allowed, and configures and loads
 * the web view. The close button is shown through handler messages, posted by the timer, by load
 * progress above 50 percent, or by outside callers. The close button, a load error and the back
 * key all run the close action from buildProperties: it dismisses the dialog, which destroys the
 * web view, restores the window and orientation and notifies listeners.
 */
package com.ixrilix.android.ads.views;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixrilix.android.ads.model.AdInfo2;
import com.ixrilix.android.ads.core.AdLoader;
import com.ixrilix.android.ads.core.AdLoaderListener;
import com.ixrilix.android.ads.callback.AdLoadListener;
import com.ixrilix.android.ads.callback.AdTouchHandler;
import com.ixrilix.android.ads.callback.AdTrackingListener;
import com.ixrilix.android.ads.callback.DismissListener;
import com.ixrilix.android.ads.listener.AdWebEventListener;
import com.ixrilix.android.ads.listener.AdWebOldSdkListener;
import com.ixrilix.android.ads.listener.AdWebViewListener;
import com.ixrilix.android.ads.listener.ContentListener;
import com.ixrilix.android.ads.listener.MraidInterface;
import com.ixrilix.android.ads.util.AdUtil;
import com.ixrilix.android.ads.util.EnumUtil.EXPAND_PROPERTIES;
import com.ixrilix.android.ads.util.EnumUtil.PLACEMENT_TYPES;
import com.ixrilix.android.ads.util.LogUtil;

import java.util.Locale;

/**
 * 组件扩展 dialog
 */
public class ExpandDialog extends AdBaseDialog {

	private RelativeLayout rootLayout;
	/**
	 * Built in onCreate. onKeyDown reads its closeAction, so the back key closes nothing until
	 * onCreate has run.
	 */
	AdDialogConfig properties;
	AdTouchHandler touchHandler;
	AdLoadListener stateListener;
	ImageView closeButton;
	private RelativeLayout.LayoutParams webLayoutParams;
	private int scaledWidth;
	private int scaledHeight;
	private RelativeLayout.LayoutParams closeButtonLayoutParams;
	private DismissListener dismissListener;
	private AdTrackingListener detachListener;
	/**
	 * These are base values. onCreate multiplies both by the display density, and after that they
	 * hold pixels.
	 */
	private int closeButtonMinHeight = 50;
	private int closeButtonMinWidth = 50;
	/**
	 * Created by the first startTimer and dropped by stopTimer, so a later startTimer builds a
	 * fresh loader.
	 */
	private AdLoader timer;

	public ExpandDialog(Context context, AdInfo2 model) {
		super(context, model);
		// The web view exists from construction so the setters below can reach it before show.
		// After dismiss nulls it, those setters do nothing.
		this.webView = new AdWebView(context);
	}

	public void setStateListener(AdLoadListener stateListener) {
		this.stateListener = stateListener;
	}

	public void setExpandListener(AdTouchHandler touchHandler) {
		this.touchHandler = touchHandler;
	}

	public void setDetachListener(AdTrackingListener listener) {
		this.detachListener = listener;
	}

	public void setDismissListener(DismissListener listener) {
		this.dismissListener = listener;
	}

	public void setAdListener(AdWebViewListener listener) {
		if (webView != null) {
			webView.setActivityHandler(listener);
		}
	}

	public void setWebClient(AdWebEventListener client) {
		if (webView != null) {
			webView.setEventHandler(client);
		}
	}

	/**
	 * Width becomes the window width as given. onCreate subtracts the status-bar offset from the
	 * height.
	 */
	public void setScreenInfo(int orientation, int width, int height) {
		this.requestedOrientation = orientation;
		this.initialWidth = width;
		this.initialHeight = height;
	}

	public void setOldSdkListener(AdWebOldSdkListener listener) {
		if (webView != null) {
			webView.setOldSdkListener(listener);
		}
	}

	public void loadAdContent(String data) {
		if (webView != null && data != null) {
			webView.setBaseUrl(data);
		}
	}

	public void pause() {
		if (webView != null) {
			webView.disableSensors();
		}
	}

	public void resume() {
		if (webView != null) {
			webView.enableSensors();
		}
	}

	/**
	 * Message 0 shows the close button and message 1 hides it. Sending them through the handler
	 * lets callers on other threads, such as the timer, change the button only on the handler's
	 * thread.
	 */
	public void postShowCloseButton() {
		if (handler != null) {
			handler.sendEmptyMessage(0);
		}
	}

	public void postHideCloseButton() {
		if (handler != null) {
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * 开户计时器显示关闭按钮
	 */
	public void startTimer() {
		if (timer == null) {
			timer = new AdLoader(new AdLoaderListener() {

				@Override
				public void onSchedule(AdLoader loader) {
					// 显示关闭按钮
					postShowCloseButton();
				}
			});
		}
		// A second call reuses the existing loader and starts it again.
		timer.start();
	}

	public void stopTimer() {
		if (timer != null) {
			timer.stop();
			// Nulled so the next startTimer creates a new loader instead of restarting this
			// stopped one.
			timer = null;
		}
	}

	public void release() {
		// 设置内容网页为Activity信息回调处理；
		if (webView != null) {
			webView.attachToActivity();
		}
	}

	/**
	 * A landscape request asks the activity for landscape,
	 * and portrait for portrait; any other value leaves it alone. Needs setScreenInfo to have been
	 * called before show.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 描画颜色
		ColorDrawable colorDrawable = new ColorDrawable(Color.BLACK);
		getWindow().setBackgroundDrawable(colorDrawable);
		// 绘制硬件加速
		if (Integer.valueOf(android.os.Build.VERSION.SDK) >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}

		// 判断是否以横屏的形式打开
		if (this.context instanceof Activity && AdUtil.isRotationAllowed(context)) {
			// 设置全屏、改变屏幕翻转状态
			if (this.requestedOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				((Activity) this.context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else if (this.requestedOrientation == Configuration.ORIENTATION_PORTRAIT) {
				((Activity) this.context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

		}

		// 获取显示信息
		displayMetrics = context.getResources().getDisplayMetrics();
		// Must come after displayMetrics is assigned, because buildProperties returns null without
		// it. With a null bundle the settings fall back to the full display size and no custom
		// close.
		this.properties = buildProperties(null);

		// 获取activity在显示屏的坐标位置、去掉手机状态栏的高度
		Rect rect = new Rect();
		if (this.context instanceof Activity) {
			((Activity) this.context).getWindow().getDecorView()
					.getWindowVisibleDisplayFrame(rect);
		} else {
			// 在非activity中、全屏显示
			getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		}

		/** 转换密度 */
		float density = displayMetrics.density;
		// e.g. 3.0 gives 150 px, 1.5 gives 75 px and 0.75 gives 37 px.
		this.closeButtonMinHeight *= density;
		this.closeButtonMinWidth *= density;

		this.screenWidth = this.initialWidth;
		// rect.top is the top of the visible frame, below any status bar. For example, an initial
		// height of 1920 with rect.top 63 gives a window 1857 pixels high.
		this.screenHeight = this.initialHeight - rect.top;

		LogUtil.addLog("rect.top = " + rect.top + " mScreenWidth = "
				+ this.screenWidth + "mScreenHeight = " + this.screenHeight);

		// 创建根布局
		rootLayout = new RelativeLayout(context);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				this.screenWidth, this.screenHeight);
		rootLayout.setLayoutParams(params);
		setContentView(rootLayout);

		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		this.savedWindowAttributes = new WindowManager.LayoutParams();
		// Copied before the dim amount is zeroed, so dismiss can restore the original attributes.
		this.savedWindowAttributes.copyFrom(lp);
		lp.dimAmount = 0.0f;
		dialogWindow.setAttributes(lp);

		getWindow().setLayout(this.screenWidth, this.screenHeight);

		// 创建规定WebView大小
		if (this.webView == null) {
			this.webView = new AdWebView(context);
		}
		// 设置居中显示
		this.webLayoutParams = new RelativeLayout.LayoutParams(
				this.screenWidth, this.screenHeight);
		this.webLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.webView.setLayoutParams(this.webLayoutParams);

		// Depends on screenWidth and screenHeight, which are set above.
		int scale = computeScale();

		LogUtil.addLog("scale ==" + scale);

		try {
			/** 内置广告页面缩放 自定义在4.4以前的版本不生效 */
			if (Integer.valueOf(android.os.Build.VERSION.SDK) < android.os.Build.VERSION_CODES.KITKAT) {
				// setInitialScale takes a percentage, so a scale of 336 means 336 percent.
				this.webView.setInitialScale(scale);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		// 设置内容网页为不就绪状态；
		this.webView.setReady(false);
		this.webView.setLayoutParams(this.webLayoutParams);

		// 设置相关参数
		if (adInfo != null) {

			if (adInfo.isTransparent()) {
				// 透明背景
				this.webView.setBackgroundColor(Color.TRANSPARENT);
			}

			// 设置内容网页处理第三方代码开关；
			this.webView.setJsEnabled(adInfo.isJsEnabled());
			// 设置内容网页添加透明背景开关；
			this.webView.setTransparent(adInfo.isTransparent());
			// 设置广告位展示类型为interstitial；
			this.webView.setPlacementType(PLACEMENT_TYPES.interstitial);

		}
		this.webView.setAdTrackingListener(this.detachListener);

		this.webView.setContentListener(new ContentListener() {

			@Override
			public void onLoadFinished() {
				// 内容加载完成
			}

			@Override
			public void onError() {
				// 加载异常
				AdDialogConfig closeConfig = buildProperties(null);
				if (closeConfig != null) {
					// A load error closes the dialog the same way the close button does.
					// buildProperties returns null only while displayMetrics is unset.
					closeConfig.closeAction.run();
				}
			}

			@Override
			public void onContentReady() {
				// 准备展示
			}

			@Override
			public void onContentProgress(int progress) {
				// 加载进程
				if (progress > 50) {
					// 50%之后、显示关闭按钮
					postShowCloseButton();
				}
			}
		});

		// Returns false on every path, so the web view still handles each event itself. On
		// release, when a touch handler is set, the handler opens the landing page using its own
		// click tracking.
		this.webView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 响应用户点击
				if (v.hasFocus() == false) {
					v.requestFocus();
				}

				switch (event.getAction()) {
				// 点击
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_UP:
					if (touchHandler != null) {
						// 打开落地页面
						touchHandler.openBrowser(webView, FIX_ID.ExpandDialog,
								touchHandler.getClickTracking(), true);
						return false;
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
		// 添加WebView到根布局
		rootLayout.addView(this.webView);

		String data = adInfo.getContent();
		// 注册JS Bridge对象
		if (adInfo.isJsEnabled()) {
			// Gives the web view's script bridge a reference to this dialog. This happens only
			// when scripts are enabled.
			this.webView.getAdBridge().setInterstitialDialog(this);
		}

		// 创建关闭按钮
		this.closeButton = new ImageView(context);
		// Fills closeButtonLayoutParams, which is applied to the button below. A subclass can
		// override layoutCloseButton to place the button elsewhere.
		layoutCloseButton();

		// 设置按钮最小高度、最小宽度
		this.closeButton.setMinimumHeight(this.closeButtonMinHeight);
		this.closeButton.setMinimumWidth(this.closeButtonMinWidth);

		// 设置按钮背景色
		this.closeButton.setBackgroundColor(Color.TRANSPARENT);

		// 设置默认关闭事件
		this.closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 关闭Dialog
				AdDialogConfig closeConfig = buildProperties(null);
				if (closeConfig != null) {
					closeConfig.closeAction.run();
				}
			}
		});

		if (this.closeButton != null) {
			// 设置按钮显示位置
			this.closeButton.setLayoutParams(this.closeButtonLayoutParams);

			// Starts hidden and becomes visible only when message 0 reaches the handler.
			closeButton.setVisibility(View.GONE);

			// 添加按钮到根layout
			rootLayout.addView(this.closeButton);
		}

		// Loaded last, after the listeners and close button are in place, so progress and error
		// callbacks can find them.
		this.webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);

	}

	/**
	 * 关闭按钮显示位置
	 */
	protected void layoutCloseButton() {
		// 设置按钮显示位置为右上脚
		this.closeButtonLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		this.closeButtonLayoutParams.addRule(
				RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		// 设置按钮显示位置顶部
		this.closeButtonLayoutParams.addRule(
				RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
	}

	/**
	 * Built with the looper of the thread that constructs the dialog, so handleMessage runs on
	 * that thread no matter where a message is sent from. Returning false lets Handler's own
	 * handleMessage run too, and that method does nothing.
	 */
	private Handler handler = new Handler(new android.os.Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// 显示关闭按钮
			case 0:
				if (closeButton != null) {
					closeButton.setVisibility(View.VISIBLE);
				}
				break;
			// 隐藏关闭按钮
			case 1:
				closeButton.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			return false;
		}
	});

	/**
	 * Fits the ad's declared size into the window, keeping its aspect ratio, and returns the
	 * fitted width as a percent of the declared width, rounded to two decimals. Example: a window
	 * 1080x1800 and an ad 320x50 give maxHeight 1080*50/320 = 168. That is not below 168, so
	 * scaledWidth = 168*320/50 = 1075, and 1075/320 = 3.359 formats to 3.36 and returns 336.
	 * Returns 100 without adInfo and 1 when either size is missing or zero.
	 */
	private int computeScale() {

		if (adInfo == null) {
			return 100;
		}

		int width = 0;
		int height = 0;
		if (adInfo.getWidth() != null && adInfo.getWidth().length() > 0) {
			width = Integer.valueOf(adInfo.getWidth());
		}
		if (adInfo.getHeight() != null && adInfo.getHeight().length() > 0) {
			height = Integer.valueOf(adInfo.getHeight());
		}

		if (width != 0 && height != 0) {
			int maxWidth = this.screenWidth;
			int maxHeight = this.screenWidth * height / width;

			if (maxWidth > this.screenWidth) {
				maxWidth = this.screenWidth;
			}
			if (maxHeight > this.screenHeight) {
				maxHeight = this.screenHeight;
			}
			scaledWidth = maxWidth;
			scaledHeight = maxHeight;

			// If the full width gives a height below the clamp, only the height shrinks. Otherwise
			// the height hit the window limit, and the width shrinks to keep the ratio.
			if (maxWidth * height / width < maxHeight) {
				scaledHeight = (maxWidth * height / width);
			} else {
				scaledWidth = (maxHeight * width / height);
			}
		} else {
			return 1;
		}

		double ratio = 0.0d;
		try {
			ratio = (double) scaledWidth / (double) width;
			// Formatted with a decimal point whatever the default locale, so Double.valueOf reads it.
			String s = String.format(Locale.US, "%.2f", ratio);
			ratio = Double.valueOf(s) * 100;
			return (int) ratio;
		} catch (NumberFormatException e) {
			LogUtil.addErrorLog("scale error =" + e.getMessage());
		}
		return 100;
	}

	/**
	 * 设置关闭按钮事件
	 * 
	 * @param bundle
	 */
	public synchronized AdDialogConfig buildProperties(Bundle bundle) {
		// 不取屏幕尺寸、为空代表activity未创建
		if (displayMetrics == null) {
			return null;
		}

		AdDialogConfig properties = null;

		// 默认请求的显示大小、为屏幕大小
		Integer width = displayMetrics.widthPixels;
		Integer height = displayMetrics.heightPixels;
		// 是否使用自定义关闭按钮
		Boolean useCustomClose = false;

		try {
			// 获取显示尺寸
			String displayWidthStr = bundle.getString(MraidInterface.get_expandProperties_name(EXPAND_PROPERTIES.width));
			if (displayWidthStr != null) {
				width = Integer.parseInt(displayWidthStr);
			}
			String displayHeightStr = bundle.getString(MraidInterface.get_expandProperties_name(EXPAND_PROPERTIES.height));
			if (displayHeightStr != null) {
				height = Integer.parseInt(displayHeightStr);
			}

			// 是否使用自定义按钮
			String useCustomCloseStr = bundle.getString(MraidInterface.get_expandProperties_name(EXPAND_PROPERTIES.useCustomClose));
			if (useCustomCloseStr != null
					&& useCustomCloseStr.equalsIgnoreCase("true")) {
				useCustomClose = true;
			}

		} catch (Exception e) {
			LogUtil.addErrorLog("itst 未取到properties");
		}

		// 判断设置是否合法
		if (width < 0 || width > displayMetrics.widthPixels) {
			width = displayMetrics.widthPixels;
		}
		if (height < 0 || height > displayMetrics.heightPixels) {
			height = displayMetrics.heightPixels;
		}

		// 创建AdDialogConfig
		properties = new AdDialogConfig();
		// 是否使用自定义关闭
		properties.useCustomClose = useCustomClose;
		// 设置尺寸
		properties.height = height;
		properties.width = width;

		// 创建关闭事件
		if (adInfo.isJsEnabled()) {
			properties.closeAction = new Runnable() {

				@Override
				public void run() {
					// 关闭此Dialog
					try {
						// 执行关闭
						dismiss();
						// 设置状态为默认
						if (stateListener != null) {
							stateListener.onDefaultState();
						}
					} catch (IllegalArgumentException e) {
						LogUtil.addErrorLog("IllegalArgumentException "
								+ e.getMessage());
					} catch (Exception e) {
						LogUtil.addErrorLog("IllegalArgumentException "
								+ e.getMessage());
					}
				}
			};
		} else {
			properties.closeAction = new Runnable() {

				@Override
				public void run() {
					// 关闭此Dialog
					try {
						// 执行关闭
						dismiss();
						// 设置状态为默认
						if (stateListener != null) {
							stateListener.onDefaultState();
						}
					} catch (IllegalArgumentException e) {
						LogUtil.addErrorLog("IllegalArgumentException "
								+ e.getMessage());
					} catch (Exception e) {
						LogUtil.addErrorLog("dismiss error "
								+ e.getMessage());
					}
				}
			};
		}
		return properties;
	}

	@Override
	public void onDetachedFromWindow() {
		// 设置内容网页与Activity断开连接；
		if (this.detachListener != null) {
			// Tells the tracking listener before the base class handles the detach.
			this.detachListener.onDetached();
		}
		super.onDetachedFromWindow();
	}

	/**
	 * Steps run in this order: the timer stops so it posts no more show messages, the views are
	 * removed, the web view's cache is cleared and the view destroyed, the window attributes and
	 * requested orientation are restored, the dismiss listener is told, and the base dialog is
	 * dismissed.
	 */
	@Override
	public void dismiss() {
		// 停止计数器
		stopTimer();
		
		rootLayout.removeAllViews();
		if (webView != null) {
			// 清空缓存
			webView.clearCache(true);
			// dismiss View
			webView.destroy();
			// Nulled so the setters and pause/resume skip the destroyed view.
			webView = null;
		}

		// 还原屏幕设置
		if (this.savedWindowAttributes != null) {
			// Restores the attributes saved in onCreate, which undoes the zero dim amount.
			getWindow().setAttributes(savedWindowAttributes);
		}

		// 恢复原本的翻转状态
		if (this.context instanceof Activity) {
			((Activity) this.context)
					.setRequestedOrientation(this.originalOrientation);
		}

		// 回调dialog关闭监听
		if (this.dismissListener != null) {
			this.dismissListener.onDismiss();
		}
		super.dismiss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 拦截返回键事件、发送关闭命令
			if (properties != null && properties.closeAction != null) {
				// The close action runs on key down, and the base class still receives the key
				// afterwards.
				properties.closeAction.run();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
