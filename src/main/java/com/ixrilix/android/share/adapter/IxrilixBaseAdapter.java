package com.ixrilix.android.share.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ixrilix.android.share.listener.IxrilixShareFinishListener;
import com.ixrilix.android.share.ui.ToastUtil;
import com.ixrilix.android.share.util.ShareLogger;

import java.io.File;
import java.util.HashMap;

/**
 * One network's share of the share-data map (keys "type", "title", "text", "url", "thumbnail",
 * "btye", "clickurl", "AppKey"); startShare runs it and sendShareFinish reports its end.
 */
public abstract class IxrilixBaseAdapter {

	public Activity activity;

	public HashMap snsInfoMap;

	public int snsType;

	/**
	 * Folder, ending in '/', for files handed to the network's app; on shared storage when there is
	 * one.
	 */
	public String LocalImgPath;

	IxrilixShareFinishListener finishListener;

	public IxrilixBaseAdapter(Activity activity, HashMap map) {
		this.activity = activity;
		snsInfoMap = map;
		// getExternalCacheDir is null when shared storage is unavailable. The fallback is the
		// app's internal cache.
		File dir = activity.getExternalCacheDir();
		// The trailing slash lets a file name be appended directly.
		LocalImgPath = (dir != null ? dir : activity.getCacheDir()).getPath() + "/";
	}

	public void setShareFinishListener(IxrilixShareFinishListener listener) {
		finishListener = listener;
	}

	public abstract void startShare();

	/**
	 * Logs the end of the share, then on the main thread shows it with a toast and tells the
	 * finish listener. Called from worker threads too.
	 */
	public void sendShareFinish(final boolean success, final String snsType, final String msg) {
		// Logged on the calling thread before the post.
		ShareLogger.debug("share finish " + success + " sns " + snsType + " " + msg);
		// A main-looper Handler is created per call, so this works from any thread. Toast and
		// listener run later, in post order.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// For a failure the toast shows msg, and a null msg shows as "null".
				ToastUtil.show(success ? "分享成功" : "分享失败 " + msg, activity, Toast.LENGTH_SHORT, false);
				// The listener is read when the post runs, so one set after this call still gets
				// the result.
				if (finishListener != null)
					finishListener.onShareFinish(success, snsType, msg);
			}
		});
	}
}
