/*
 * Plays an ad video in a full-window dialog through a MediaPlayer drawn on a centered SurfaceView,
 * sized to keep the video's aspect ratio. onCreate builds the layout, the player and a countdown
 * that reveals the top-right close button. The surface drives playback: surfaceCreated resets the
 * player and prepares it asynchronously, VideoPreparedListener starts it, and surfaceDestroyed
 * stops and releases it. A tap during playback pauses the video and opens the landing page, and
 * completion either replays or reports and dismisses. Orientation readings resize the layout, and
 * detaching releases the player and the listeners.
 */
package com.ixrilix.android.ads.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.ixrilix.android.ads.core.AdCountDownTimer;
import com.ixrilix.android.ads.model.AdInfo2;
import com.ixrilix.android.ads.callback.AdTouchHandler;
import com.ixrilix.android.ads.callback.BackListener;
import com.ixrilix.android.ads.callback.ResourceCallback;
import com.ixrilix.android.ads.util.AdUtil;
import com.ixrilix.android.ads.util.LogUtil;

/**
 * 播放视频 dialog
 */
public class VideoDialog extends Dialog {

	// mediaPlayer
	MediaPlayer mediaPlayer;
	private AdInfo2 adModel;
	Context context;
	// surfaceHolder
	private SurfaceHolder surfaceHolder;
	ImageView closeButton;
	/**
	 * Playback position in milliseconds, saved by pauseVideo. Resume and prepare seek back to it
	 * when it is above zero.
	 */
	int seekPosition = 0;
	AdTouchHandler actionListener;
	BackListener backListener;
	ResourceCallback videoStateListener;

	// 设置全屏所需的宽度和高度
	private int screenWidth;
	private int screenHeight;
	private DisplayMetrics displayMetrics;
	private RelativeLayout rootLayout;
	private RelativeLayout videoContainer;
	private SurfaceView surfaceView;
	private int closeButtonMinHeight = 50;
	private int closeButtonMinWidth = 50;
	// 需要播放视频的默认大小
	private int scaledWidth;
	private int scaledHeight;

	private WindowManager.LayoutParams savedWindowAttributes;
	private SurfaceHolder.Callback surfaceCallback;
	/**
	 * Guards the start callbacks so they fire once per dialog, even when the player is prepared
	 * again.
	 */
	boolean startNotified = false;
	private OrientationEventListener orientationListener;
	int originalOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	/** 关闭按钮第一次出现倒数 */
	int countdownSeconds = 5;
	/**
	 * Created in onCreate and started at the end of initMediaPlayer. cancelCountDown nulls it.
	 */
	private AdCountDownTimer countDownTimer;
	/**
	 * Set by pauseVideo and cleared by resumeVideo. While it is set, neither onPrepared nor
	 * surfaceChanged starts playback.
	 */
	boolean paused;
	/** Set by onPrepared, cleared when the player is prepared again. */
	boolean prepared;

	public VideoDialog(Context context, AdInfo2 model) {
		super(context);
		this.context = context;
		this.adModel = model;
		paused = false;
	}

	public void setActionListener(AdTouchHandler listener) {
		this.actionListener = listener;
	}

	public void setBackListener(BackListener listener) {
		this.backListener = listener;
	}

	public void setVideoStateListener(ResourceCallback listener) {
		this.videoStateListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 描画颜色
		ColorDrawable colorDrawable = new ColorDrawable(Color.BLACK);
		getWindow().setBackgroundDrawable(colorDrawable);

		// 创建关闭按钮计时器
		if (countDownTimer == null) {
			// Must exist before initMediaPlayer below, which starts it. With 5 seconds at a 1000
			// ms interval, the close button appears about five seconds after that start. onTick
			// only logs.
			countDownTimer = new AdCountDownTimer(countdownSeconds * 1000, 1000L) {

				@Override
				public void onTick(long millisUntilFinished) {
					LogUtil.addLog("millisUntilFinished:"
							+ millisUntilFinished);
				}

				@Override
				public void onFinish() {
					// 显示关闭按钮
					if (closeButton != null) {
						closeButton.setVisibility(View.VISIBLE);
					}
				}
			};
		}

		// 记录当前屏幕方向
		originalOrientation = context.getResources().getConfiguration().orientation;

		// 在activity中获取显示的宽、高
		displayMetrics = context.getResources().getDisplayMetrics();

		// 获取activity在显示屏的坐标位置、去掉手机状态栏的高度
		Rect rect = new Rect();
		// Read from the dialog's own decor view. rect.top is then subtracted from the display
		// height.
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

		// 获取显示大小
		this.screenWidth = displayMetrics.widthPixels;
		this.screenHeight = displayMetrics.heightPixels - rect.top;

		this.rootLayout = new RelativeLayout(context);
		// dialog的根view
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(this.screenWidth,
				this.screenHeight);
		this.rootLayout.setLayoutParams(layoutParams);
		// Density 1.5 yields a 75 px minimum.
		float density = displayMetrics.density;

		// 设置关闭按钮的最小宽、高
		this.closeButtonMinHeight *= density;
		// The compound assignment truncates back to int, so a density of 2.625 gives 131.
		this.closeButtonMinWidth *= density;

		getWindow().setLayout(this.screenWidth, this.screenHeight);

		// setContentView
		setContentView(this.rootLayout);
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		this.savedWindowAttributes = new WindowManager.LayoutParams();
		// Saved before the dim amount is zeroed, so dismiss can restore it.
		this.savedWindowAttributes.copyFrom(lp);
		lp.dimAmount = 0.0f;

		dialogWindow.setAttributes(lp);

		// 创建视频播放的容器、视频控件、关闭按钮
		this.videoContainer = new RelativeLayout(this.context);
		videoContainer.setLayoutParams(new RelativeLayout.LayoutParams(
				this.screenWidth, this.screenHeight));
		this.rootLayout.addView(videoContainer);

		// 设置dialog的activity
		if (this.context instanceof Activity) {
			setOwnerActivity((Activity) this.context);
		}
		// 创建surfaceView
		this.surfaceView = new SurfaceView(this.context);
		// Needs screenWidth and screenHeight from above.
		computeVideoSize();
		RelativeLayout.LayoutParams surfaceParams = new RelativeLayout.LayoutParams(
				this.scaledWidth, this.scaledHeight);
		// surfaceView居中显示
		surfaceParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.surfaceView.setLayoutParams(surfaceParams);
		videoContainer.addView(this.surfaceView);

		// The player is created before any surface exists. It gets a display only in
		// startPlayback, once surfaceCreated fires.
		initMediaPlayer();

		this.surfaceHolder = this.surfaceView.getHolder();

		// 添加SurfaceHolder的回调函数
		this.surfaceCallback = new SurfaceHolder.Callback() {

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// With the surface gone, the player is stopped, released and nulled. startPlayback
				// builds a replacement when a surface returns, and that player seeks to
				// seekPosition when it is above zero.
				if (mediaPlayer != null) {
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.stop();
					}
					mediaPlayer.release();
					mediaPlayer = null;
				}
				// The callback stays, so a new surface (the app coming back) starts playback again.
			}

			@Override
			public void surfaceCreated(final SurfaceHolder holder) {
				startPlayback(holder);
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
				// Only resumes playback the user did not pause, once the player is prepared.
				if (!paused && prepared && mediaPlayer != null) {
					resumeVideo();
				}
			}
		};
		this.surfaceHolder.addCallback(surfaceCallback);

		// 设置surfaceview type
		this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// 设置播放视屏触屏监听
		this.surfaceView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (!v.hasFocus()) {
					v.requestFocus();
				}

				switch (event.getAction()) {
				// 点击
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_UP:
					// Only a tap during playback, with a listener set, opens the landing page. The
					// video is paused first, which saves its position, and false is returned.
					// Every other event returns true, which keeps the down event so the up
					// arrives.
					if (actionListener != null && mediaPlayer != null && mediaPlayer.isPlaying()) {
						pauseVideo();
						actionListener.openBrowser(surfaceView,
								FIX_ID.VideoDialog,
								actionListener.getClickTracking(), true);
						return false;
					}
					break;
				default:
					break;
				}
				return true;
			}
		});

		this.surfaceView.setBackgroundColor(Color.TRANSPARENT);

		// 关闭按钮布局
		this.closeButton = new ImageView(this.context);
		android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// 布局右对齐、顶部
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		this.closeButton.setLayoutParams(params);
		Bitmap closeButtonBitmap = AdUtil.loadBitmap(context,
				"mraid_close.png");
		this.closeButton.setImageBitmap(closeButtonBitmap);

		closeButton.setScaleType(ScaleType.FIT_CENTER);
		this.closeButton.setMinimumHeight(this.closeButtonMinHeight);
		this.closeButton.setMinimumWidth(this.closeButtonMinWidth);
		// 设置按钮背景色为透明
		this.closeButton.setBackgroundColor(Color.TRANSPARENT);

		// 设置默认关闭的监听
		this.closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 停止计时器、关闭该dialog
				cancelCountDown();
				// The countdown is cancelled first so onFinish cannot show the button on a closed
				// dialog.
				dismiss();
			}
		});

		// The button stays hidden until the countdown's onFinish shows it.
		videoContainer.addView(this.closeButton);

		// 关闭按钮播放视频时不展示
		closeButton.setVisibility(View.GONE);

	}

	// 注册监听器
	private void registerOrientationListener() {
		if (this.orientationListener == null) {
			// Created once and enabled on every attach. Detach only disables it, so the same
			// listener is reused.
			this.orientationListener = new OrientationEventListener(context) {

				@Override
				public void onOrientationChanged(int orientation) {
					// 屏幕发生翻转
					VideoDialog.this.onOrientationChanged(orientation);
				}
			};
		}
		orientationListener.enable();
	}

	private void unregisterOrientationListener() {
		if (this.orientationListener != null) {
			this.orientationListener.disable();
		}
	}

	/**
	 * Receives every sensor reading and ignores the angle. Each time, it recomputes the window,
	 * container and surface sizes from the display metrics. It returns early until onCreate has
	 * built the views, and again after detach clears surfaceView. Outside an activity, rect stays
	 * empty, so the full display height is used.
	 */
	public void onOrientationChanged(int orientation) {
		// 判断dialog是否初始化完毕
		if (this.rootLayout == null || this.videoContainer == null
				|| this.surfaceView == null) {
			return;
		}

		// 获取显示区域、移除手机状态高度
		Rect rect = new Rect();
		if (this.context instanceof Activity) {
			((Activity) this.context).getWindow().getDecorView()
					.getWindowVisibleDisplayFrame(rect);
		}

		// 获取显示大小
		this.screenWidth = displayMetrics.widthPixels;
		this.screenHeight = displayMetrics.heightPixels - rect.top;

		// 改变显示大小
		this.rootLayout.getLayoutParams().width = this.screenWidth;
		this.rootLayout.getLayoutParams().height = this.screenHeight;
		this.videoContainer.getLayoutParams().width = this.screenWidth;
		this.videoContainer.getLayoutParams().height = this.screenHeight;

		// 视频centerX居中、重新计算视频大小
		computeVideoSize();
		this.surfaceView.getLayoutParams().width = this.scaledWidth;
		this.surfaceView.getLayoutParams().height = this.scaledHeight;
		// 设置dialog窗口
		getWindow().setLayout(this.screenWidth, this.screenHeight);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		registerOrientationListener();
	}

	@Override
	public void onDetachedFromWindow() {
		// Undoes what onCreate and attach set up: the orientation listener goes off, the countdown
		// is cancelled and the player is stopped and released. The surface callback is removed so
		// a later surface cannot restart playback, and the seek position resets.
		unregisterOrientationListener();
		cancelCountDown();
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
		}
		if (this.surfaceView != null) {
			if (this.surfaceView != null && this.surfaceCallback != null) {
				this.surfaceHolder.removeCallback(this.surfaceCallback);
			}
			this.surfaceCallback = null;
			this.surfaceView = null;
			this.seekPosition = 0;
		}
		super.onDetachedFromWindow();
	}

	/**
	 * 计算视频大小
	 */
	public void computeVideoSize() {
		// A given width or height must not be zero. Example: screen 1080x1857, video
		// 640x360: height 1080*360/640 = 607, then width 607*640/360 = 1079 after truncation.
		if (adModel == null) {
			return;
		}
		/** 每次进行计算、必须先计算最大尺寸 */
		// A missing or non-numeric size counts as the screen's.
		int width = this.screenWidth;
		int height = this.screenHeight;
		try {
			if (adModel.getWidth() != null && adModel.getWidth().length() > 0) {
				width = Integer.valueOf(adModel.getWidth());
			}
			if (adModel.getHeight() != null && adModel.getHeight().length() > 0) {
				height = Integer.valueOf(adModel.getHeight());
			}
		} catch (NumberFormatException e) {
			// A parse failure keeps what was read before it, for example a valid width together
			// with the screen height.
			LogUtil.addErrorLog("video size error =" + e.getMessage());
		}
		int maxWidth = this.screenWidth;
		int maxHeight = this.screenWidth * height / width;

		if (maxWidth > this.screenWidth) {
			maxWidth = this.screenWidth;
		}
		if (maxHeight > this.screenHeight) {
			maxHeight = this.screenHeight;
		}

		// 设置描画视频大小
		this.scaledWidth = maxWidth;
		this.scaledHeight = maxHeight;

		// 根据宽、高计算视频最大尺寸
		if (maxWidth * height / width < maxHeight) {
			this.scaledHeight = (maxWidth * height / width);
		} else {
			this.scaledWidth = (maxHeight * width / height);
		}

	}

	/**
	 * The close button, completion, playback errors and a failed data source all end here.
	 * onVideoClosed is reported before the window is restored and the container emptied.
	 */
	@Override
	public void dismiss() {
		// 关闭dialog弹出
		if (this.videoStateListener != null) {
			this.videoStateListener.onVideoClosed();
		}
		// 还原屏幕setting
		if (this.savedWindowAttributes != null) {
			getWindow().setAttributes(this.savedWindowAttributes);
		}
		this.videoContainer.removeAllViews();
		super.dismiss();
	}

	/**
	 * Builds a player with its listeners and a data source, then starts the close-button
	 * countdown. countDownTimer must already exist.
	 */
	public void initMediaPlayer() {
		this.mediaPlayer = new MediaPlayer();
		this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		this.mediaPlayer.setOnPreparedListener(new VideoPreparedListener(this));

		this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// 播放完成停止播放、若开启了repeat属性、将继续播放
				if (adModel.isRepeat()) {
					// Repeat replays from zero through startPlayback, which resets and prepares
					// the same URL on the current holder.
					seekPosition = 0;
					if (mediaPlayer != null) {
						mediaPlayer.seekTo(seekPosition);
						startPlayback(surfaceHolder);
					}
				} else {
					if (videoStateListener != null) {
						videoStateListener.onVideoCompleted();
					}
					// Otherwise completion is reported before the dialog closes.
					dismiss();
				}
			}
		});
		this.mediaPlayer
				.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

					@Override
					public void onBufferingUpdate(MediaPlayer mp, int percent) {
						LogUtil.addLog("视频缓冲进度：" + percent + "%");
					}
				});
		this.mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				LogUtil.addLog("onError:" + "what=" + what + "extra=" + extra);
				// Returning false makes MediaPlayer call the completion listener next, so an error
				// either replays the video or closes the dialog.
				return false;
			}
		});
		this.mediaPlayer.setScreenOnWhilePlaying(true);
		Uri videoUri = Uri.parse(adModel.getVideoUrl());

		try {
			// startPlayback resets the player and sets this source again. A failure here reports
			// onVideoError and closes the dialog.
			this.mediaPlayer.setDataSource(this.context, videoUri);
		} catch (Exception e) {
			LogUtil.addErrorLog("init mediaPlayer Error,error="
					+ e.getMessage());
			if (this.videoStateListener != null) {
				this.videoStateListener.onVideoError();
			}
			// Posted: show() would undo a dismiss made inside onCreate.
			new Handler().post(new Runnable() { public void run() { dismiss(); } });

		}
		// Runs whether or not the data source succeeded.
		countDownTimer.start();
	}

	private void startPlayback(SurfaceHolder holder) {
		try {
			Uri videoUri = Uri.parse(adModel.getVideoUrl());
			if (this.mediaPlayer == null) {
				initMediaPlayer();
			}
			// 异步准备
			this.prepared = false;
			// reset returns the player to the idle state. This is required because initMediaPlayer
			// already set a data source, and setDataSource is allowed only when idle.
			this.mediaPlayer.reset();
			this.mediaPlayer.setDataSource(this.context, videoUri);
			this.mediaPlayer.setDisplay(holder);
			// Returns at once. VideoPreparedListener starts playback when preparation ends.
			this.mediaPlayer.prepareAsync();
		} catch (Exception e) {
			LogUtil.addErrorLog("media play Error,error=" + e.getMessage());
			if (this.videoStateListener != null) {
				this.videoStateListener.onVideoError();
			}
			// Any failure in these steps reports an error and closes the dialog straight away.
			dismiss();
		}
	}

	public void pauseVideo() {
		// Marked paused even when nothing is playing, so a player that is still preparing will not
		// start on its own.
		paused = true;
		try {
			if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
				seekPosition = this.mediaPlayer.getCurrentPosition();
				LogUtil.addLog("暂停播放 mSeek ==  " + this.seekPosition);
				this.mediaPlayer.pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void cancelCountDown() {
		if (this.countDownTimer != null) {
			this.countDownTimer.cancel();
			this.countDownTimer = null;
		}
	}

	public void resumeVideo() {
		paused = false;
		if (this.mediaPlayer != null && !this.mediaPlayer.isPlaying()) {
			this.mediaPlayer.start();
			LogUtil.addLog("resumeVideo mSeek: " + this.seekPosition);
			// The seek comes after start, so playback resumes at the saved position. A position of
			// zero plays from wherever the player is and skips the seek.
			if (seekPosition > 0) {
				this.mediaPlayer.seekTo(seekPosition);
			}
		}
	}

	/**
	 * 拦截返回事件、关闭dialog
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 拦截返回事件、关闭dialog
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is only reported to backListener, and the base class still handles the key
			// afterwards.
			if (this.backListener != null) {
				this.backListener.onBackKey();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
