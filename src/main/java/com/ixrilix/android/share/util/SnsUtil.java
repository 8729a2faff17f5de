package com.ixrilix.android.share.util;

public final class SnsUtil {

	/**
	 * Title-bar name of the network with this SNSID; 3 is QQ friend, the only one this module shares to.
	 */
	public static String getSnsName(int snsId) {
		// Any other id falls back to the second title.
		return snsId == 3 ? "QQ好友" : "分享";
	}
}
