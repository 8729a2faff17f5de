// STAND-IN for the QQ share SDK (com.tencent.tauth), which no registry serves: the members this
// project calls, written from its callers.
package com.tencent.tauth;

public class UiError {

	public int errorCode;

	public String errorMessage;

	public UiError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}
}
