/*
 * Process-wide static settings for the host to set before ads are shown: browser toolbar,
 * rendering and landscape flags, an image-name-to-resource map, a loading animation id and an app
 * id. Every value is a plain static field with no synchronization.
 */
package com.ixrilix.android.ads;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK全局配置，由宿主应用设置
 */
public class AdManager {

	/** 浏览器工具栏初始是否展开 */
	public static boolean toolbarVisible = true;
	/** 广告网页是否强制使用软件渲染 */
	public static boolean useSoftwareLayer = false;
	/** 是否允许横屏展示广告 */
	public static boolean allowLandscape = false;

	private static Map<String, Integer> imageSource = new HashMap<String, Integer>();
	private static int loadingImg = 0;
	private static String qqAppId;

	/** 图片文件名到宿主资源id的映射 */
	public static Map<String, Integer> getImageSource() {
		return imageSource;
	}

	public static void setImageSource(Map<String, Integer> source) {
		// Keeps the caller's map itself, so later changes to it show through getImageSource;
		// passing null replaces the initial empty map with null.
		imageSource = source;
	}

	/** 宿主自定义的加载动画资源id，0为未设置 */
	public static int getLoadingImg() {
		return loadingImg;
	}

	public static void setLoadingImg(int resId) {
		loadingImg = resId;
	}

	/** 默认加载动画在assets中的文件名 */
	public static String getDefaultLoadingGifPath() {
		return "ixrilix_loading.gif";
	}

	public static String getQqAppId() {
		return qqAppId;
	}

	public static void setQqAppId(String appId) {
		qqAppId = appId;
	}
}
