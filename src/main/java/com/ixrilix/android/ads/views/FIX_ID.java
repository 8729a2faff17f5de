/*
 * Two sources: the expand dialog and the video dialog.
 */
package com.ixrilix.android.ads.views;

/**
 * 打开落地页的来源
 */
public enum FIX_ID {
	ExpandDialog, VideoDialog
}
