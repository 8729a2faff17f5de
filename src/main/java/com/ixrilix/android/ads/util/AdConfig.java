/*
 * Holds one shared static cache map, null until assigned.
 */
package com.ixrilix.android.ads.util;

import java.util.Map;

public class AdConfig {

	/** SDK缓存，打开浏览器时释放 */
	public static Map<String, Object> cache;
}
