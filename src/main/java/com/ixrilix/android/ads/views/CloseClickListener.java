/*
 * A click on the resize close button hands off to the MRAID handler's close, passing null.
 */
package com.ixrilix.android.ads.views;

import android.view.View;

/**
 * resize 关闭按钮：执行 MRAID close，恢复原布局
 */
class CloseClickListener implements View.OnClickListener {

	final MraidMessageHandler handler;

	CloseClickListener(MraidMessageHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(View v) {
		handler.close(null);
	}
}
