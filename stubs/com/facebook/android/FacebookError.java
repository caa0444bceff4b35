/*
 * Stand-in for the Facebook Android SDK 3.x class com.facebook.android.FacebookError: it is a
 * stand-in, not the real library. An error reported inside a Graph/REST response.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String errorType;
	private final int errorCode;

	public FacebookError(String message) {
		this(message, null, 0);
	}

	public FacebookError(String message, String errorType, int errorCode) {
		super(message);
		this.errorType = errorType;
		this.errorCode = errorCode;
	}

	/** The error type named by the response (e.g. "OAuthException"); "" when none was given. */
	public String getErrorType() {
		return errorType != null ? errorType : "";
	}

	public int getErrorCode() {
		return errorCode;
	}
}
