/*
 * Stand-in for the obfuscated Facebook Android SDK class com.facebook.a.g (the FacebookError of
 * that build): it is a stand-in, not the real library. a() gives the error type.
 */
package com.facebook.a;

import com.facebook.android.FacebookError;

public class g extends FacebookError {

	private static final long serialVersionUID = 1L;

	public g(String message) {
		super(message);
	}

	public g(String message, String errorType, int errorCode) {
		super(message, errorType, errorCode);
	}

	/** The error type, e.g. "OAuthException"; "" when none was given. */
	public String a() {
		return getErrorType();
	}
}
