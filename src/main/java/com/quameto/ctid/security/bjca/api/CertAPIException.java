/*
 * Checked exception carrying a string error code, which stays null until setErrorCode is called.
 */
package com.quameto.ctid.security.bjca.api;

/**
 * 接口异常类，errorCode 为 {@link errorCode} 中的错误码
 */
public class CertAPIException extends Exception {

	private String errorCode;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
}
