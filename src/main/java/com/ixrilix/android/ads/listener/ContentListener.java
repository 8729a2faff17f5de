/*
 * Every method is a no-op, including two onError overloads, one with an error code and one
 * without.
 */
package com.ixrilix.android.ads.listener;

/**
 * 广告网页加载事件，按需覆写
 */
public abstract class ContentListener {

	public void onStart() {
	}

	public void onSuccess() {
	}

	public void onError(int errorCode) {
	}

	public void onLoadFinished() {
	}

	public void onError() {
	}

	public void onContentReady() {
	}

	public void onContentProgress(int progress) {
	}
}
