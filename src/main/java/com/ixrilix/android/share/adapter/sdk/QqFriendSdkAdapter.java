/*
 * Shares content to QQ friends through the Tencent SDK, using the values held in snsInfoMap. The
 * constructor shows a wait toast, and init copies map values into fields, builds the result
 * listener and creates the Tencent instance. startShare picks a path from the map's "type" value,
 * and each path starts a worker thread with an ImageDownloadTask, DefaultShareTask, VideoShareTask
 * or AudioShareTask. The get*Params methods build the request bundles for each kind of share.
 * Failure text reaches the user through a main-looper Handler that shows it as a toast.
 */
package com.ixrilix.android.share.adapter.sdk;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ixrilix.android.share.adapter.IxrilixBaseAdapter;
import com.ixrilix.android.share.ui.ToastUtil;
import com.ixrilix.android.share.util.ShareLogger;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @explain:分享到qQ好友（Sdk方式）
 *
 */
public class QqFriendSdkAdapter extends IxrilixBaseAdapter {
	/**
	 * Raw image from the map's "btye" key; when present, startShareIMAGE gives it to the download
	 * task instead of a URL.
	 */
	byte[] byte_image;
	/**
	 * Appended to LocalImgPath in getImageParams.
	 */
	final String qq_img_filename = "qq_share_temp.jpg";
	/**
	 * Bundle key that carries failure text to the handler.
	 */
	private static final String FAIL_NOTICE = "fail";
	String mClientID, mTitle, mText, mThumbUrl, mUrl, mClickUrl;
	private static final int MSG_IMAGEFINISH = 101;
	private static final int MSG_FAIL = 201;
	Tencent mQQShare;
	IUiListener mListener;
	Handler handler;
	Bitmap mBitmap;


	public QqFriendSdkAdapter(Activity activity, HashMap map) {
		super(activity, map);
		// Numeric share type, also passed as text to sendShareFinish.
		this.snsType=3;
		ToastUtil.show("请稍后···", activity, 1000, true);
		init();
	}

	@Override
	public void startShare() {
		if(snsInfoMap==null)
			sendShareFinish(false, snsType+"", "snsInfoMap is null");
		// For "img": with the QQ client installed, the image path runs. Without it, a URL image
		// falls back to the HTML share and a byte image is reported as a failure. "audio" and
		// "video" have their own paths; "html" and any other type use the HTML share.
		if (snsInfoMap.get("type").equals("html"))
			startShareHTML();
		else if (((String) snsInfoMap.get("type")).equals("img")) {
			if (snsInfoMap.get("btye") == null) {
				if (isInstalledApp())
					startShareIMAGE();
				else
					startShareHTML();
			} else {
				if (isInstalledApp())
					startShareIMAGE();
				else
					sendShareFinish(false, snsType+"", "Qq未安装，不支持分享二进制图片");
			}
		} else if (((String) snsInfoMap.get("type")).equals("audio"))
			startShareAUDIO();
		else if (((String) snsInfoMap.get("type")).equals("video"))
			startShareVIDEO();
		else
			startShareHTML();
	}

	protected void startShareHTML() {
		doShareDefault(mThumbUrl);
	}

	protected void startShareIMAGE() {
		if (byte_image != null)
			new Thread(new ImageDownloadTask(this, null, byte_image, 7000)).start();
		else {
			// Uses mUrl when it is non-empty, else mThumbUrl; 7000 goes to the task as given.
			String picUrl = mUrl!=null&&!TextUtils.isEmpty(mUrl)?mUrl:mThumbUrl;
			new Thread(new ImageDownloadTask(this, picUrl , null, 7000)).start();
		}
	}

	protected void startShareAUDIO() {
		doShareAudio();
	}

	protected void startShareVIDEO() {
		doShareVideo(mThumbUrl);
	}

	protected void doShareImage() {
		new Thread(new ImageShareTask(this)).start();
	}

	protected void doShareDefault(String imgUrl) {
		new Thread(new DefaultShareTask(this, imgUrl)).start();
	}
	protected void doShareVideo(String imgUrl) {
		new Thread(new VideoShareTask(this, imgUrl)).start();
	}

	protected void doShareAudio() {
		new Thread(new AudioShareTask(this)).start();
	}

	/**
	 * Uses req_type 2, with mUrl as audio_url and mClickUrl as the target. A thumbnail that is
	 * empty or equal to the fixed default icon address is sent as a null imageUrl.
	 */
	protected Bundle getAudioParams()
	{
		Bundle bundle = new Bundle();
		bundle.putInt("req_type", 2);
		bundle.putString("title", mTitle);
		bundle.putString("summary", mText);
		bundle.putString("targetUrl", mClickUrl);

		bundle.putString("audio_url", mUrl);//分享的音频类型的URL链接

		ShareLogger.debug(mThumbUrl);//缩略图的url

		if(!TextUtils.isEmpty(mThumbUrl)&&
				!mThumbUrl.equals("http://static.adnetwork.example/creative/MobileDefaultCreative/icon-80_80.png"))
		{
			bundle.putString("imageUrl",  mThumbUrl);
		}else{
			bundle.putString("imageUrl",  null);
			ShareLogger.debug("QQ好友 默认缩略图");
		}
		return bundle;
	}

	/**
	 * mUrl serves as both target and site. The list put under imageUrl is then replaced by the
	 * single string or null, since a Bundle keeps one value per key.
	 */
	protected Bundle getDefaultParams(String imgUrl) {
		//定义提供分享的图文信息
		ArrayList<String> shareImgList = new ArrayList<String>();
		shareImgList.add(imgUrl);
		Bundle bundle = new Bundle();

		bundle.putString("title", mTitle);
		bundle.putString("summary", mText);
		bundle.putString("targetUrl", mUrl);
		bundle.putStringArrayList("imageUrl", shareImgList);
		bundle.putString("site", mUrl);

		if(!TextUtils.isEmpty(imgUrl)&&
				!imgUrl.equals("http://static.adnetwork.example/creative/MobileDefaultCreative/icon-80_80.png"))
		{
			bundle.putString("imageUrl",imgUrl);
		}else{
			bundle.putString("imageUrl",  null);
			ShareLogger.debug("QQ好友 默认缩略图");
		}

		return bundle;
	}



	protected Bundle getVideoParams(String imgUrl) {
		//定义提供分享的图文信息
		Bundle bundle = new Bundle();
		bundle.putString("title", mTitle);
		bundle.putString("summary", mText);
		// The target falls back to mClickUrl when mUrl is empty.
		if(!TextUtils.isEmpty(mUrl))
			bundle.putString("targetUrl", mUrl);
		else
			bundle.putString("targetUrl", mClickUrl);
		if(!TextUtils.isEmpty(imgUrl)&&
				!imgUrl.equals("http://static.adnetwork.example/creative/MobileDefaultCreative/icon-80_80.png"))
		{
			bundle.putString("imageUrl",  imgUrl);
		}else{
			bundle.putString("imageUrl",  null);
			ShareLogger.debug("QQ好友 默认缩略图");
		}
		bundle.putString("site", mUrl);
		return bundle;
	}

	/**
	 * Points at LocalImgPath plus qq_img_filename, so the image file must be written there before
	 * this bundle is used; req_type 5, cflag 0.
	 */
	protected Bundle getImageParams() {
        Bundle bundle = new Bundle();
        bundle.putString("imageLocalUrl", LocalImgPath+qq_img_filename);
        bundle.putString("appName", "");
        bundle.putInt("req_type", 5);
        bundle.putInt("cflag", 0x00);
		return bundle;
	}

	private void init() {
		// Bound to the main looper so that worker threads can post toasts through it.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				ToastUtil.show(msg.getData().getString(FAIL_NOTICE), activity, Toast.LENGTH_SHORT, false);
			}
		};
		mClientID = (String) snsInfoMap.get("AppKey");
		mTitle = (String) snsInfoMap.get("title");
		mText = (String) snsInfoMap.get("text");
		mThumbUrl = (String) snsInfoMap.get("thumbnail");
		mUrl = (String) snsInfoMap.get("url");
		byte_image = (byte[]) snsInfoMap.get("btye");
		mClickUrl=(String) snsInfoMap.get("clickurl");
		mListener = new QqShareListener(this);
		// A createInstance failure is printed and leaves mQQShare null, which the debug line then
		// reports.
		try {
			mQQShare = Tencent.createInstance(
					mClientID,
					activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ShareLogger.debug((mQQShare == null) +"mQQShare");
	}

	/**
	 * Callable from any thread, because the message is handled on the main looper.
	 */
	protected void sendFailText(String msg) {
		// Sent with no what code; the text travels under the "fail" key and shows as a toast.
		Message message = handler.obtainMessage();
		Bundle params = new Bundle();
		params.putString(FAIL_NOTICE, msg);
		message.setData(params);
		handler.sendMessage(message);
	}


	/**
	 * Scans the installed packages for the QQ package name and stops at the first match, logging
	 * each package name it checks on the way.
	 */
	protected boolean isInstalledApp(){
		boolean isInstall = false;
		PackageManager manager = activity.getPackageManager();
		List<PackageInfo> pkgList = manager.getInstalledPackages(0);
		for (int i = 0; i < pkgList.size(); i++) {
			PackageInfo packageInfo = pkgList.get(i);
			ApplicationInfo appInfo = packageInfo.applicationInfo;
			Log.i("QQFriend:","app Installed"+appInfo.packageName);
			if(appInfo.packageName.equals("com.tencent.mobileqq"))
			{
				isInstall=true;
				break;
			}
		}
		return isInstall;
	}
}
