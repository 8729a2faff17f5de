/*
 * Enum constants whose names double as the string values sent to and read from the page through
 * name(). STATES uses DEFAULT because default is a Java keyword.
 */
package com.ixrilix.android.ads.util;

public class EnumUtil {

	public enum PLACEMENT_TYPES {
		inline, interstitial
	}

	public enum STATES {
		loading, DEFAULT, expanded, resized, hidden
	}

	public enum FORCE_ORIENTATION_PROPERTIES {
		none, landscape, portrait
	}

	public enum ORIENTATION_PROPERTIES {
		allowOrientationChange, forceOrientation
	}

	public enum EXPAND_PROPERTIES {
		width, height, useCustomClose
	}

	public enum RESIZE_PROPERTIES {
		width, height, customClosePosition, offsetX, offsetY, allowOffscreen
	}

	public enum RESIZE_CUSTOM_CLOSE_POSITION {
		/**
		 * Underscores here stand for the hyphens in the page's position names.
		 */
		top_left, top_center, top_right, center, bottom_left, bottom_right, bottom_center
	}

	public enum CALENDAR_EVENT_PARAMETERS {
		description, summary, location, start, end
	}
}
