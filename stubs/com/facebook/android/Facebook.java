/*
 * Stand-in for the Facebook Android SDK 3.x class com.facebook.android.Facebook: it is a stand-in,
 * not the real library. It holds an access token and its expiry; it never talks to the network.
 * Graph requests are answered from an in-memory store of Graph paths, empty unless a test fills it
 * through the static hooks putTestGraphAnswer/clearTestGraph (the project never calls them); a path
 * with no stored answer, and every old REST request, fails with an IOException. A session is valid
 * only once a token has been set (by restored preferences or by a test), never through a real
 * sign-in. A test signs in by setting a token with setAccessToken.
 */
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

public class Facebook {

	/** The Graph answers (JSON text) by path, e.g. "me/albums". */
	private static final Map<String, String> graph = new HashMap<String, String>();

	/** Test hook: the answer to a Graph request for this path. */
	public static synchronized void putTestGraphAnswer(String graphPath, String response) {
		graph.put(graphPath, response);
	}

	/** Test hook: empties the store of Graph answers. */
	public static synchronized void clearTestGraph() {
		graph.clear();
	}

	protected final String appId;
	protected String accessToken = null;
	/** Expiry time in milliseconds since the epoch; 0 means the token does not expire. */
	protected long accessExpires = 0;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public boolean isSessionValid() {
		return accessToken != null
				&& (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long expires) {
		accessExpires = expires;
	}

	/** Sign-in dialog listener. */
	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError error);

		void onError(DialogError error);

		void onCancel();
	}

	/** No network sign-in here: it always reports a failure to the listener, on the main looper. */
	public void authorize(Activity activity, String[] permissions, int activityCode, final DialogListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onError(new DialogError("Facebook sign-in is not available (stand-in, no network)"));
			}
		});
	}

	/** A Graph request by path, e.g. "me/albums", answered from the store. */
	public String request(String graphPath) throws MalformedURLException, IOException {
		return send(graphPath, new Bundle());
	}

	/** An old REST request whose "method" parameter names the call. No network here: always fails. */
	public String request(Bundle parameters) throws MalformedURLException, IOException {
		if (parameters == null || parameters.getString("method") == null) {
			throw new IllegalArgumentException("API method must be specified in the parameters");
		}
		return send(null, parameters);
	}

	private String send(String graphPath, Bundle parameters) throws IOException {
		if (!isSessionValid()) {
			throw new IOException("Facebook stand-in: not signed in");
		}
		String what = graphPath != null ? graphPath : parameters.getString("method");
		String answer = null;
		if (graphPath != null) {
			synchronized (Facebook.class) {
				answer = graph.get(graphPath);
			}
		}
		if (answer == null) {
			throw new IOException("Facebook stand-in: no answer stored for request " + what);
		}
		return answer;
	}
}
