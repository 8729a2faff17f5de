/*
 * Can run on any thread; it only posts layout.reloadWeb to the main looper, where view work has to
 * happen.
 */
package com.ixrilix.android.ads.views;

import android.os.Handler;
import android.os.Looper;

/**
 * 广告刷新任务：AdLoader在计时线程上调用，重新展示广告转到UI线程执行
 */
class RefreshTask implements Runnable {

	final AdWebLayout layout;

	private final Handler handler = new Handler(Looper.getMainLooper());

	RefreshTask(AdWebLayout adWebLayout) {
		this.layout = adWebLayout;
	}

	public void run() {
		handler.post(new Runnable() {
			public void run() {
				layout.reloadWeb();
			}
		});
	}
}
