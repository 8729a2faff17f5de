/*
 * Options for showing an ad dialog: close button style, size, background color, and the close and
 * back actions.
 */
package com.ixrilix.android.ads.views;

/**
 * 广告对话框的展开参数
 */
public class AdDialogConfig {

	public Boolean useCustomClose;
	public Integer width;
	public Integer height;
	public Integer backgroundColor;
	public Runnable closeAction;
	public Runnable backAction;
}
