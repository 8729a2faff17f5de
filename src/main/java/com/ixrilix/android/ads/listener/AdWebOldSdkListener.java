/*
 * Receiver for the older page script calls, one method per call, each taking the raw string the
 * page passed. JavascriptInterface posts every call to its handler's thread before invoking it
 * here.
 */
package com.ixrilix.android.ads.listener;

/**
 * 网页老版本SDK脚本接口
 */
public interface AdWebOldSdkListener {

	void opensensor();

	void closesensor();

	void adClick(String data);

	void actevt(String data);

	void openvideo(String url);

	void openweb(String url);

	void closeweb(String url);

	void supports();

	void startblow();

	void endblow();

	void share(String url);

	void setShareContent(String content);

	void openbysystem(String json);

	void addcalendar(String json);

	void addpicture(String url);

	void addbookmark(String url);

	void loadsdkinfo(String info);

	void vibrate(String pattern);

	void report(String status);
}
