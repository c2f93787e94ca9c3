// Stand-in for the QQ SDK's error.
package com.tencent.tauth;

public class UiError {
	public String errorMessage;

	public UiError(int errorCode, String errorMessage, String errorDetail) {
		this.errorMessage = errorMessage;
	}
}
