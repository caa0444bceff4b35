/*
 * Stand-in for the Dropbox client2 SDK class com.dropbox.client2.session.AppKeyPair: it is a
 * stand-in, not the real library. The application's key and secret (a = key, b = secret).
 */
package com.dropbox.client2.session;

public class AppKeyPair {

	public final String a;
	public final String b;

	public AppKeyPair(String key, String secret) {
		this.a = key;
		this.b = secret;
	}
}
