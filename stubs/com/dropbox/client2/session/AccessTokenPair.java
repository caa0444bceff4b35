/*
 * Stand-in for the Dropbox client2 SDK class com.dropbox.client2.session.AccessTokenPair: it is a
 * stand-in, not the real library. A user's access token (a = key, b = secret).
 */
package com.dropbox.client2.session;

public class AccessTokenPair {

	public final String a;
	public final String b;

	public AccessTokenPair(String key, String secret) {
		this.a = key;
		this.b = secret;
	}
}
