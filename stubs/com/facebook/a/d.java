/*
 * Stand-in for the obfuscated Facebook Android SDK class com.facebook.a.d (the DialogError of that
 * build, reported when the sign-in dialog fails): it is a stand-in, not the real library.
 */
package com.facebook.a;

public class d extends Exception {

	private static final long serialVersionUID = 1L;

	public d(String message) {
		super(message);
	}
}
