/*
 * Each fire or set call builds one guarded call into the page's mraid object and hands it to the
 * AdWebView for injection. Pixel values pass through css() with the view's scale. The state field
 * is only stored here: callers set it, and setCurrentPosition reads it to decide whether a
 * position also becomes the default one that setDefaultVP sends back. Static helpers map enum
 * constants to and from the property names used in Bundles and in the page.
 */
package com.ixrilix.android.ads.listener;

import android.content.Context;

import com.ixrilix.android.ads.util.AdUtil;
import com.ixrilix.android.ads.util.EnumUtil.CALENDAR_EVENT_PARAMETERS;
import com.ixrilix.android.ads.util.EnumUtil.EXPAND_PROPERTIES;
import com.ixrilix.android.ads.util.EnumUtil.FORCE_ORIENTATION_PROPERTIES;
import com.ixrilix.android.ads.util.EnumUtil.ORIENTATION_PROPERTIES;
import com.ixrilix.android.ads.util.EnumUtil.PLACEMENT_TYPES;
import com.ixrilix.android.ads.util.EnumUtil.RESIZE_CUSTOM_CLOSE_POSITION;
import com.ixrilix.android.ads.util.EnumUtil.RESIZE_PROPERTIES;
import com.ixrilix.android.ads.util.EnumUtil.STATES;
import com.ixrilix.android.ads.views.AdWebView;

import org.json.JSONObject;

/**
 * MRAID 状态与事件：Java 端的状态，经 injectJavaScript 通知网页的 mraid.js；尺寸与位置以 CSS px 发给网页
 */
public class MraidInterface {

	private AdWebView webView;
	/**
	 * Stays loading until a caller sets another state.
	 */
	private STATES state = STATES.loading;
	// 默认状态下的位置（屏幕 px）
	private int[] defaultPosition = new int[4];

	public MraidInterface(Context context, AdWebView webView) {
		this.webView = webView;
	}

	public STATES getState() {
		return state;
	}

	public void setState(STATES state) {
		this.state = state;
	}

	public PLACEMENT_TYPES getPlacementType() {
		return webView.getPlacementType();
	}

	/** 位置与尺寸变化（屏幕 px）；默认状态下同时记为默认位置 */
	public void setCurrentPosition(int x, int y, int w, int h) {
		// loading counts as default, so a position reported before the first state change is kept;
		// while expanded it is not, so after setCurrentPosition(0,100,640,100) in the default
		// state, a later full-screen expand leaves 0,100,640,100 for setDefaultVP to send.
		if (state == STATES.DEFAULT || state == STATES.loading) {
			defaultPosition = new int[] { x, y, w, h };
		}
		fire("setCurrentPosition(" + css(x) + "," + css(y) + "," + css(w) + "," + css(h) + ")");
	}

	/** 关闭后恢复默认位置并通知网页 */
	public void setDefaultVP() {
		// Before any position has been recorded, the array holds four zeros.
		int[] p = defaultPosition;
		fire("setDefaultPosition(" + css(p[0]) + "," + css(p[1]) + "," + css(p[2]) + "," + css(p[3]) + ")");
	}

	public void fireStateChangeEvent(STATES state) {
		// The enum constant is DEFAULT because default is a Java keyword; it is mapped back to
		// "default", while other names such as expanded already match the page's spelling.
		fire("fireStateChangeEvent('" + (state == STATES.DEFAULT ? "default" : state.name()) + "')");
	}

	public void fireSizeChangeEvent(int w, int h) {
		fire("fireSizeChangeEvent(" + css(w) + "," + css(h) + ")");
	}

	public void fireErrorEvent(String message, String action) {
		// quote wraps each string in double quotes and escapes its quotes and backslashes, so a
		// message cannot break out of the injected script.
		fire("fireErrorEvent(" + JSONObject.quote(message) + "," + JSONObject.quote(action) + ")");
	}

	public void fireCalendarAddedEvent(boolean added) {
		// Concatenating a boolean gives the literals true or false.
		fire("fireCalendarAddedEvent(" + added + ")");
	}

	public void firePictureAddedEvent(boolean added) {
		fire("firePictureAddedEvent(" + added + ")");
	}

	public void setViewable(boolean viewable) {
		fire("fireViewableChangeEvent(" + viewable + ")");
	}

	private int css(int px) {
		return AdUtil.divideRounded(px, webView.getScale());
	}

	private void fire(String call) {
		// The typeof guard makes the script do nothing, instead of throwing, when the page has not
		// defined mraid.
		webView.injectJavaScript("if(typeof mraid !='undefined'){mraid." + call + ";}");
	}

	// Bundle 的键即网页 mraid 属性名
	public static String get_expandProperties_name(EXPAND_PROPERTIES p) {
		// name() is used unchanged, so constant names must match the page's property names
		// exactly, as in useCustomClose.
		return p.name();
	}

	public static String get_orientation_properties_name(ORIENTATION_PROPERTIES p) {
		return p.name();
	}

	public static FORCE_ORIENTATION_PROPERTIES get_force_orientation_properties__by_name(String name) {
		for (FORCE_ORIENTATION_PROPERTIES p : FORCE_ORIENTATION_PROPERTIES.values()) {
			// Matching ignores case; an unknown name or null gives none.
			if (p.name().equalsIgnoreCase(name)) return p;
		}
		return FORCE_ORIENTATION_PROPERTIES.none;
	}

	public static String get_resize_properties_name(RESIZE_PROPERTIES p) {
		return p.name();
	}

	/** 网页中关闭位置写作 "top-right" */
	public static String get_resize_custom_close_position_name(RESIZE_CUSTOM_CLOSE_POSITION p) {
		// Underscores stand for hyphens, which Java identifiers cannot contain: top_right becomes
		// "top-right".
		return p.name().replace('_', '-');
	}

	public static RESIZE_CUSTOM_CLOSE_POSITION get_RESIZE_CUSTOM_CLOSE_POSITION_by_name(String name) {
		for (RESIZE_CUSTOM_CLOSE_POSITION p : RESIZE_CUSTOM_CLOSE_POSITION.values()) {
			// Compares against the hyphenated form: "TOP-LEFT" gives top_left, while "top_left"
			// matches nothing and falls through to top_right.
			if (get_resize_custom_close_position_name(p).equalsIgnoreCase(name)) return p;
		}
		// MRAID 默认右上角
		return RESIZE_CUSTOM_CLOSE_POSITION.top_right;
	}

	public static String get_calendar_event_parameters_name(CALENDAR_EVENT_PARAMETERS p) {
		// The constant name is used unchanged as the property key.
		return p.name();
	}
}
