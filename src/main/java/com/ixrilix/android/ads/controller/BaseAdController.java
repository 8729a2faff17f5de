/*
 * Holds a single static browser view reference shared across the process.
 */
package com.ixrilix.android.ads.controller;

import com.ixrilix.android.ads.views.AdBrowserView;

public class BaseAdController {

	/** 以网页方式打开的浏览器 */
	public static AdBrowserView browserView;
}
