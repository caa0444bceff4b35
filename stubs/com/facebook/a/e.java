/*
 * Stand-in for the obfuscated Facebook Android SDK class com.facebook.a.e (the Facebook session
 * object of that build, used where the code also calls it com.facebook.android.Facebook): it is a
 * stand-in, not the real library. b() and isValid() = session valid, b(String)/d() = set/get the
 * access token, a(long)/e() = set/get its expiry (ms since the epoch, 0 = none),
 * a(Activity, String[], int, a_2) = sign in. There is no network sign-in: it always reports a
 * failure to the listener, on the main looper. A test signs in by setting a token with b(String).
 */
package com.facebook.a;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.android.Facebook;

public class e extends Facebook {

	/** Sign-in dialog listener: a() cancelled, a(Bundle) done, a(d) dialog error, a(g) Facebook error. */
	public interface a_2 {
		void a();

		void a(Bundle values);

		void a(d error);

		void a(g error);
	}

	public e(String appId) {
		super(appId);
	}

	public boolean b() {
		return isSessionValid();
	}

	/** The same as b(). */
	public boolean isValid() {
		return isSessionValid();
	}

	public void b(String token) {
		accessToken = token;
	}

	public void a(long expires) {
		accessExpires = expires;
	}

	public long e() {
		return accessExpires;
	}

	public void a(Activity activity, String[] permissions, int activityCode, final a_2 listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.a(new d("Facebook sign-in is not available (stand-in, no network)"));
			}
		});
	}
}
