/*
 * Plays a video from a URL in a full-screen black dialog, with the picture in a 4:3 area centred
 * in the window, a buffering label over it and a close button at the top right. onCreate builds
 * the views and a MediaPlayer; once the SurfaceView's surface is created, startPlayback resets the
 * player, sets the source and display and prepares asynchronously, and onPrepared hides the label
 * and starts playback. playState becomes 1 once playback starts and returns to 0 on detach.
 * Completion, media errors, source failures and the close button all end in dismiss. While the
 * dialog is attached, an OrientationEventListener re-measures the screen and resizes the views.
 */
package com.ixrilix.android.ads.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrilix.android.ads.util.AdUtil;
import com.ixrilix.android.ads.util.LogUtil;

public class VideoAdDialog extends Dialog  {
	MediaPlayer player;
	Context context;
	/**
	 * 0 before playback has started and after detach, 1 once onPrepared has started the player;
	 * surfaceDestroyed checks it.
	 */
	int playState=0;
	private String videoUrl;
	private RelativeLayout root;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Close-button minimum sizes before onCreate multiplies them by the display density.
	 */
	private int closeButtonMinHeight=50;
	private int closeButtonMinWidth=50;
	private DisplayMetrics metrics;
	TextView loadingText;
	private int videoWidth;
	private int videoHeight;
	private SurfaceHolder surfaceHolder;
	private SurfaceView surfaceView;
	private WindowManager.LayoutParams savedWindowAttributes;
	private RelativeLayout container;
	private SurfaceHolder.Callback surfaceCallback;
	private OrientationEventListener orientationListener;
	int initialOrientation=-1;

	public VideoAdDialog(Context context,String videoUrl){
		super(context);
		this.context=context;
		this.videoUrl=videoUrl;
	}
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Drawable dialogBackgroundColor = new ColorDrawable(Color.BLACK);
		getWindow().setBackgroundDrawable(dialogBackgroundColor);

		Configuration configuration = context.getResources().getConfiguration();
		 
		 initialOrientation = configuration.orientation;
		metrics = context.getResources().getDisplayMetrics();
		
		Rect rectangle = new Rect();
		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
		
		this.screenWidth = metrics.widthPixels;
		// The top of the visible frame is taken off the display height, the same way as in the
		// other ad dialogs.
		this.screenHeight = metrics.heightPixels-rectangle.top;
		
		// e.g. 1.5 gives a 75 px minimum and 2.0 gives 100 px.
		float density = metrics.density;
		this.closeButtonMinHeight = (int) (this.closeButtonMinHeight * 
				density);
		this.closeButtonMinWidth = (int) (this.closeButtonMinWidth *
				density);
		
		this.root = new RelativeLayout(this.context);
		
		ViewGroup.LayoutParams rootLayoutParams = new ViewGroup.LayoutParams(screenWidth, screenHeight);
		
		this.root.setLayoutParams(rootLayoutParams);
		this.root.setBackgroundColor(Color.BLACK);
		getWindow().setLayout(screenWidth,screenHeight);
		setContentView(this.root);
		
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
		// Saved copy of the window attributes, restored in dismiss.
		this.savedWindowAttributes = new WindowManager.LayoutParams();
		this.savedWindowAttributes.copyFrom(layoutParams);
		layoutParams.dimAmount = 0;
		dialogWindow.setAttributes(layoutParams);
		
		this.container = new RelativeLayout(this.context);

		RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(screenWidth, screenHeight);

		this.container.setLayoutParams(containerParams);
		this.root.addView(this.container);
		
		if (this.context instanceof Activity) {
			setOwnerActivity((Activity)this.context);
		}
		
		this.surfaceView = new SurfaceView(this.context);

		// computeVideoSize reads screenWidth and screenHeight, so it must run after they are set
		// and before the surface's LayoutParams are built from videoWidth and videoHeight.
		computeVideoSize();
		
		RelativeLayout.LayoutParams surfaceViewLp = new RelativeLayout.LayoutParams(
				this.videoWidth,this.videoHeight);
	
		surfaceViewLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		this.surfaceView.setLayoutParams(surfaceViewLp);
		
		this.loadingText = new TextView(this.context);
		this.loadingText.setVisibility(View.VISIBLE);
		// The label shares the surface's LayoutParams object, so it covers exactly the video area,
		// and resizeVideo's changes to those params resize both.
		this.loadingText.setLayoutParams(surfaceViewLp);
		this.loadingText.setGravity(Gravity.CENTER);
		this.loadingText.setText("正在缓冲...");
		this.loadingText.setTextSize(20);
		this.loadingText.setBackgroundColor(Color.BLACK);
		this.loadingText.setTextColor(Color.WHITE);
		this.container.addView(this.surfaceView);
		this.container.addView(this.loadingText);
		
		// initPlayer already sets the data source; startPlayback resets the player and sets it
		// again once the surface exists.
		initPlayer();
		this.surfaceHolder = this.surfaceView.getHolder();
		this.surfaceCallback = new SurfaceHolder.Callback(){

			public void surfaceChanged(SurfaceHolder holder, int format, int width,
					int height) {

			}
			// Each time the surface is created playback starts over, because startPlayback resets
			// the player and prepares it again.
			public void surfaceCreated(SurfaceHolder holder) {
				startPlayback(holder);
			}
			public void surfaceDestroyed(SurfaceHolder holder) {
				// While playing, the display is detached so the player stops drawing into the
				// surface being destroyed.
				if(playState==1&&player!=null){
					player.setDisplay(null);
				}
			}			
		};
		surfaceHolder.addCallback(this.surfaceCallback);
		// Older platform versions need the push-buffers type for a surface that shows video.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.setBackgroundColor(Color.TRANSPARENT);
		ImageView closeView = new ImageView(this.context);
		RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		closeView.setLayoutParams(closeButtonParams);
		closeView.setImageBitmap(AdUtil.loadBitmap(this.context, "mraid_close.png"));
		closeView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		closeView.setMinimumHeight(this.closeButtonMinHeight);
		closeView.setMinimumWidth(this.closeButtonMinWidth);
		closeView.setBackgroundColor(Color.TRANSPARENT);
		closeView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				VideoAdDialog.this.dismiss();
			}
		});
		this.container.addView(closeView);
	}

	private void enableOrientationListener() {
		if (this.orientationListener == null) {
			this.orientationListener = new OrientationEventListener(this.context) {
				@Override
				public void onOrientationChanged(int orientation) {
					// Called on every sensor-reported angle change; resizeVideo ignores the angle
					// and re-measures the screen each time.
					resizeVideo(orientation);
				}
			};
		}
		this.orientationListener.enable();
	}

	private void disableOrientationListener() {
		if (this.orientationListener != null)
			this.orientationListener.disable();
	}

	@SuppressWarnings("deprecation")
	public void resizeVideo(int orientation) {
			// Does nothing until onCreate has built the root, container and surface.
			if ((this.root != null) && (this.container != null) && 
					(this.surfaceView != null)) {
				Rect rectangle = new Rect();
				// For a non-Activity context the rectangle stays empty, so nothing is taken off
				// the height.
				if ((this.context instanceof Activity)) {
					Activity activity = (Activity)this.context;
					Window window = activity.getWindow();
					window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
				}
				
				this.screenWidth = this.metrics.widthPixels;
				this.screenHeight = (this.metrics.heightPixels - rectangle.top);
				
				// The existing LayoutParams objects are changed in place rather than replaced.
				this.root.getLayoutParams().width = this.screenWidth;
				this.root.getLayoutParams().height = this.screenHeight;
				this.container.getLayoutParams().width = this.screenWidth;
				this.container.getLayoutParams().height = this.screenHeight;
				
				computeVideoSize();
				
				this.surfaceView.getLayoutParams().width = this.videoWidth;
				this.surfaceView.getLayoutParams().height = this.videoHeight;
				
				getWindow().setLayout(this.screenWidth, this.screenHeight);
			}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		enableOrientationListener();
	}

	@Override
	public void onDetachedFromWindow() {
		// The listener is disabled first so no resize runs while the views are being torn down.
		disableOrientationListener();
		if(this.player!=null){
			if(this.player.isPlaying()){
			this.player.stop();
			}
			// The player is stopped only if playing, since release is called either way.
			this.player.release();
		}
		if(this.surfaceView!=null){
			if(this.surfaceView!=null&&this.surfaceCallback!=null){
				// Removing the callback keeps a later surface event from reaching the released
				// player.
				this.surfaceHolder.removeCallback(this.surfaceCallback);
			}	
			this.surfaceCallback = null;
			this.surfaceView = null;
			
			this.playState=0;
		}
		super.onDetachedFromWindow();
	}

	/**
	 * Fits a 4:3 box into the screen. On a 1080x1845 screen the height is 1080*3/4 = 810, which
	 * fits; 810 is not below 810, so videoWidth becomes 810*4/3 = 1080, giving 1080x810. On a
	 * 1920x1005 screen the height 1440 is capped to 1005 and videoWidth becomes 1005*4/3 = 1340.
	 */
	public void computeVideoSize(){
		int heightRatio = 3;
		int widthRatio = 4;
		int width = this.screenWidth;
		int height = this.screenWidth*heightRatio/widthRatio;

		if(width>this.screenWidth) width = this.screenWidth;
		if(height>this.screenHeight) height = this.screenHeight;
		this.videoWidth=width;
		this.videoHeight=height;
		if(width*heightRatio/widthRatio<height){
			this.videoHeight = width*heightRatio/widthRatio;
		}else{
			this.videoWidth = height*widthRatio/heightRatio;
		}
	}

	@Override
	public void dismiss() {
		// Window attributes are restored before the views are removed and the dialog closes.
		if (this.savedWindowAttributes != null)
			getWindow().setAttributes(this.savedWindowAttributes);
		this.container.removeAllViews();
		super.dismiss();
	}
	
	public void initPlayer(){
		this.player = new MediaPlayer();
		this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		
		this.player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				// Playback starts as soon as preparation ends, and playState marks it for
				// surfaceDestroyed.
				VideoAdDialog.this.loadingText.setVisibility(View.GONE);
				mp.start();
				VideoAdDialog.this.playState=1;
			}

		});
		
		this.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				VideoAdDialog.this.dismiss();
			}
		});
		
		this.player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				// A buffering value of 0 is ignored; 100 starts the player and hides the label;
				// anything in between is shown as a percentage.
				if(percent>0&&VideoAdDialog.this.player!=null){
					if(percent>99){
						VideoAdDialog.this.player.start();
						VideoAdDialog.this.loadingText.setVisibility(View.GONE);
					}else{
						VideoAdDialog.this.loadingText.setText("正在缓冲"+percent+"%...");
					}
				}
			}
		});

		this.player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				LogUtil.addErrorLog("Media Error , error="+what);
				VideoAdDialog.this.dismiss();
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener.
				return true;
			}
		});
		
		// Keeps the screen on during playback through the display the player draws on.
		this.player.setScreenOnWhilePlaying(true);
		
		Uri uri = Uri.parse(this.videoUrl);
	try {
		this.player.setDataSource(this.context, uri);
	} catch (Exception e) {
		LogUtil.addErrorLog("init AdVideoDialogPlayer Error,error="+e.getMessage());
		// Posted: show() would undo a dismiss made inside onCreate.
		new Handler().post(new Runnable() { public void run() { dismiss(); } });
	}
	}
	
	private void startPlayback(SurfaceHolder surfaceHolder) {
	try {
		Uri uri = Uri.parse(this.videoUrl);
		if(this.player==null){
			initPlayer();
		}
		// reset returns the player to its idle state, which setDataSource requires, since
		// initPlayer has already set a source.
		this.player.reset();
		this.player.setDataSource(this.context, uri);
		this.player.setDisplay(surfaceHolder);
		// prepareAsync returns at once; onPrepared starts playback once the player is ready.
		this.player.prepareAsync();
	} catch (Exception e) {
		LogUtil.addErrorLog("media play Error,error="+e.getMessage());
		this.dismiss();
	}
	}
	
}
