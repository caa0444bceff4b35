/*
 * Stand-in for the Dropbox client2 SDK class com.dropbox.client2.android.AndroidAuthSession: it is
 * a stand-in, not the real library. Obfuscated members as the code calls them: a(Context) starts
 * authentication, a() tells whether it succeeded, b() finishes it, e() gives the access token pair,
 * c() unlinks. There is no network sign-in: authentication succeeds only after a test has called
 * setTestAuthorisation(key, secret), which the project never calls.
 */
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

public class AndroidAuthSession implements Session {

	private static AccessTokenPair testAuthorisation = null;

	private final AppKeyPair appKeyPair;
	private final Session.AccessType accessType;
	private AccessTokenPair accessTokenPair = null;
	private AccessTokenPair pending = null;

	/** Test hook: the token pair that the next authentication grants; null refuses again. */
	public static synchronized void setTestAuthorisation(String key, String secret) {
		testAuthorisation = key != null && secret != null ? new AccessTokenPair(key, secret) : null;
	}

	private static synchronized AccessTokenPair getTestAuthorisation() {
		return testAuthorisation;
	}

	public AndroidAuthSession(AppKeyPair appKeyPair, Session.AccessType type) {
		this.appKeyPair = appKeyPair;
		this.accessType = type;
	}

	public AndroidAuthSession(AppKeyPair appKeyPair, Session.AccessType type, AccessTokenPair accessTokenPair) {
		this(appKeyPair, type);
		this.accessTokenPair = accessTokenPair;
	}

	@Override
	public synchronized boolean isLinked() {
		return accessTokenPair != null;
	}

	/** Starts authentication. Without a test authorisation nothing is granted. */
	public synchronized void a(Context context) {
		pending = getTestAuthorisation();
	}

	/** True when the last authentication was granted and is waiting for b(). */
	public synchronized boolean a() {
		return pending != null;
	}

	/** Finishes a granted authentication: the session now holds the access token pair. */
	public synchronized void b() {
		if (pending == null) {
			throw new IllegalStateException("Dropbox authentication was not successful");
		}
		accessTokenPair = pending;
		pending = null;
	}

	/** Unlinks: forgets the access token pair. */
	public synchronized void c() {
		accessTokenPair = null;
		pending = null;
	}

	public synchronized AccessTokenPair e() {
		return accessTokenPair;
	}
}
