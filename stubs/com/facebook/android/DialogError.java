/*
 * Stand-in for the Facebook Android SDK 3.x class com.facebook.android.DialogError, reported when
 * the sign-in dialog fails: it is a stand-in, not the real library.
 */
package com.facebook.android;

public class DialogError extends Exception {
	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
