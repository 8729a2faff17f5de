/*
 * Wraps an Android Dialog, built by SharePopupDialog with a translucent, title-less theme that is
 * full-screen when asked. The constructors only create the dialog and attach its dismiss and
 * cancel listeners. It appears once setContent installs a view, anchors the window to the bottom
 * with the input-method animation and shows it. An orientation listener, enabled on demand, calls
 * onOrientation, which fires the close callback at most once after the dialog stops showing and
 * then turns itself off.
 */
package com.ixrilix.android.share.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.ixrilix.android.share.listener.IxrilixShareDialogOnCloseListener;

/**
 * 分享对话框
 */
public class ShareDialog {

	private Dialog dialog;

	Activity activity;

	private OrientationEventListener orientationListener;

	/**
	 * Reset to unknown whenever show builds a new dialog.
	 */
	int lastOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;

	IxrilixShareDialogOnCloseListener closeListener;

	public void setOnCloseListener(IxrilixShareDialogOnCloseListener listener) {
		this.closeListener = listener;
	}

	public ShareDialog(Activity activity) {
		show(activity, false);
	}

	public ShareDialog(Activity activity, boolean fullscreen) {
		show(activity, fullscreen);
	}

	public void show(Activity activity, boolean fullscreen) {

		this.activity = activity;

		lastOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;

		int themeId = android.R.style.Theme_Translucent_NoTitleBar;

		if (fullscreen)
			themeId = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;

		// One themeId for normal display and one for fullscreen.
		dialog = new SharePopupDialog(this, activity, themeId, activity);

		dialog.setOnDismissListener(new DialogDismissListener(this));
		dialog.setOnCancelListener(new DialogCancelListener(this));

	}

	public void setContent(View contentView) {
		if (dialog != null) {
			// A dialog already on screen is cancelled before its content is swapped, which also
			// runs its cancel and dismiss listeners.
			if (dialog.isShowing()) {
				dialog.cancel();
			}
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
			        RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT,
			        RelativeLayout.TRUE);
			dialog.setContentView(contentView, lp);
			Window window = dialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			int dialogTransitionAnim = android.R.style.Animation_InputMethod;
			window.setWindowAnimations(dialogTransitionAnim);

			// 判断 activity 是否被销毁
			// isFinishing : false 未被销毁
			if (!activity.isFinishing()) {
				dialog.show();
			}

		}
	}

	/**
	 * 是否在显示
	 */
	public boolean isShowing() {
		if (dialog == null)
			return false;
		return dialog.isShowing();
	}

	public void dismiss() {

		if (dialog != null) {
			try {
				// cancel runs the cancel listener and then dismisses; any exception it throws is
				// printed, not passed on.
				dialog.cancel();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void dismissAndClear(boolean clearListener) {
		// Clearing the listener first means no later onOrientation call can report this close.
		if (clearListener) {
			closeListener = null;
		}
		if (dialog != null) {
			dialog.cancel();
		}
	}

	final void enableOrientation() {
		// Created once and reused on later calls.
		if (orientationListener == null) {
			orientationListener = new DialogOrientationListener(this, activity);
		}
		orientationListener.enable();
	}

	final void disableOrientation() {
		if (orientationListener != null) {
			orientationListener.disable();
		}
	}

	public void onOrientation(int orientation) {

		// 判断是否显示 dialog
		// 如果不显示执行 回调 closeListener 的 onDialogClosed
		if (!isShowing()) {
			if (closeListener != null) {
				closeListener.onDialogClosed();
				// Cleared after the call so the callback runs only once.
				closeListener = null;
			}
			disableOrientation();
		}
	}
}
