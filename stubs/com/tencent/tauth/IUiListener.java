// STAND-IN for the QQ share SDK (com.tencent.tauth), which no registry serves: the members this
// project calls, written from its callers.
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);
}
