/*
 * Converts dp to pixels with the screen density, rounding to nearest: 3 dp at 1.5 gives 5.
 */
package com.ixrilix.android.share.util;

import android.content.Context;

public final class DensityUtil {

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static int dip2px(int dp, float density) {
		return (int) (dp * density + 0.5f);
	}
}
