// STAND-IN for the QQ share SDK (com.tencent.tauth), which no registry serves: the members this
// project calls, written from its callers. It hands nothing to a QQ app; it checks the share it
// is given and answers the listener from that check.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;

public class Tencent {

	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/**
	 * req_type 5 shares the local image "imageLocalUrl", 2 the music "audio_url" behind
	 * "targetUrl", anything else the link "targetUrl". Completes with "req_type target".
	 */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		int type = params.getInt("req_type", 1);
		String target = params.getString(type == 5 ? "imageLocalUrl" : "targetUrl");
		// The listener is answered synchronously here; the QQ SDK answers only after the QQ app
		// returns.
		if (TextUtils.isEmpty(appId))
			listener.onError(new UiError(-6, "appId is empty"));
		else if (TextUtils.isEmpty(target))
			listener.onError(new UiError(-5, type == 5 ? "imageLocalUrl is empty" : "targetUrl is empty"));
		else if (type == 5 && !new File(target).isFile())
			listener.onError(new UiError(-5, "image not found: " + target));
		else if (type == 2 && TextUtils.isEmpty(params.getString("audio_url")))
			listener.onError(new UiError(-5, "audio_url is empty"));
		else
			listener.onComplete(type + " " + target);
	}
}
