/*
 * Holds mutable static latitude and longitude values, both starting at 0.
 */
package com.ixrilix.android.ads;

/**
 * 定位取不到时的经纬度默认值
 */
public class AdConstants {

	public static double latitude = 0;
	public static double longitude = 0;
}
