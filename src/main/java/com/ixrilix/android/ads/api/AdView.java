/*
 * RelativeLayout subclass that adds only a constructor taking a context.
 */
package com.ixrilix.android.ads.api;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * 广告容器
 */
public class AdView extends RelativeLayout {

	public AdView(Context context) {
		super(context);
	}
}
