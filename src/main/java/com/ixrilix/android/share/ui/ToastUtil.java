/*
 * Shows a custom toast with text and an optional spinner on one shared Toast. show treats a
 * timeout equal to Toast.LENGTH_SHORT or LENGTH_LONG as that duration. Any other value is taken as
 * milliseconds: the toast is shown long, and a Timer task is scheduled after that delay. cancel
 * hides the shared toast at once.
 */
package com.ixrilix.android.share.ui;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;

/**
 * Toast
 */
public class ToastUtil {

	/**
	 * A single Toast is shared and reused; it is made on the application context.
	 */
	static Toast toast = null;
	/** Runs the cancel of the last custom timeout; each later call replaces it. */
	static Timer cancelTimer = null;


	public static void show(String info, Activity context, int timeout,
	        boolean showProgress) {
		if (toast == null) {
			// Built on the application context so the shared Toast does not hold on to the first
			// activity passed in.
			toast = new Toast(context.getApplicationContext());
		}
		if (cancelTimer != null) {
			// Stops the previous custom timeout so it cannot end this newer toast early.
			cancelTimer.cancel();
		}
		// Example: a timeout of 3000 sets LENGTH_LONG and schedules the cancel task at 3000 ms.
		if (timeout == Toast.LENGTH_SHORT || timeout == Toast.LENGTH_LONG) {
			toast.setDuration(timeout);
		} else {
			toast.setDuration(Toast.LENGTH_LONG);
			ToastCancelTask cancelTask =new ToastCancelTask();
			cancelTimer = new Timer();
			cancelTimer.schedule(cancelTask, timeout);
		}
		toast.setView(buildToastView(context, info, showProgress));

	    toast.setGravity(Gravity.RIGHT, 0, 0);// 设置Toast显示位置
		toast.show();

	}

	private static RelativeLayout buildToastView(Activity activity, String info,
	        boolean showProgress) {

		LinearLayout toastView = new LinearLayout(activity);
		toastView.setOrientation(LinearLayout.VERTICAL);

		//--------设置显示框背景
		toastView.setBackgroundColor(Color.argb(170, 0, 0, 0));
		// Padding is in raw pixels.
		toastView.setPadding(20, 20, 20, 20);

		RelativeLayout root = new RelativeLayout(activity);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
		        RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT,
		        RelativeLayout.TRUE);

		RelativeLayout.LayoutParams toastParams = new RelativeLayout.LayoutParams(
		        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		toastParams.addRule(RelativeLayout.CENTER_IN_PARENT,
		        RelativeLayout.TRUE);

		root.addView(toastView, toastParams);

		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
		        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lparams.gravity = Gravity.CENTER_HORIZONTAL;
		if (showProgress) {
			ProgressBar progress = new ProgressBar(activity);
			toastView.addView(progress, lparams);
		}

		if (!TextUtils.isEmpty(info)) {
			TextView tv = new TextView(activity);
			tv.setTextColor(Color.rgb(255, 255, 255));
			// 有进度条的情况
			if (toastView.getChildCount() > 0) {
				// The text gets 20 px top spacing only when the spinner was added above it.
				tv.setPadding(0, 20, 0, 0);
			}

			tv.setText(info);
			toastView.addView(tv, lparams);
		}

		// With no progress and empty info, the root holds just an empty dark box.
		return root;
	}
	
	public static void cancel() {
		if (toast != null) {
			toast.cancel();
		}
	}

}
