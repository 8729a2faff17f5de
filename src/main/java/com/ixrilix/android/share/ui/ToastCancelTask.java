package com.ixrilix.android.share.ui;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

/**
 * Cancels the shared toast on the main thread when its custom timeout ends.
 */
class ToastCancelTask extends TimerTask {

	@Override
	public void run() {
		// The timer thread may not touch the toast, so the cancel is posted to the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ToastUtil.cancel();
			}
		});
	}
}
