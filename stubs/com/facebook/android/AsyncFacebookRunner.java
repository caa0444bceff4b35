/*
 * Stand-in for the Facebook Android SDK 3.x class com.facebook.android.AsyncFacebookRunner: it is a
 * stand-in, not the real library. request(String|Bundle, listener) runs a request of the session on
 * a background thread (one the session has no answer for is reported as onIOException);
 * logout(Context, listener) signs out: it clears the session's token and reports "true".
 */
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {

	/** Request listener: onComplete on completion, the others on failure. */
	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException error, Object state);

		void onFileNotFoundException(FileNotFoundException error, Object state);

		void onMalformedURLException(MalformedURLException error, Object state);

		void onFacebookError(FacebookError error, Object state);
	}

	private final Facebook session;

	public AsyncFacebookRunner(Facebook session) {
		this.session = session;
	}

	public void request(final String graphPath, final RequestListener listener) {
		run(graphPath, null, listener);
	}

	public void request(final Bundle parameters, final RequestListener listener) {
		run(null, parameters, listener);
	}

	public void logout(Context context, final RequestListener listener) {
		session.setAccessToken(null);
		session.setAccessExpires(0L);
		new Thread("FacebookLogout") {
			@Override
			public void run() {
				listener.onComplete("true", null);
			}
		}.start();
	}

	private void run(final String graphPath, final Bundle parameters, final RequestListener listener) {
		new Thread("FacebookRequest") {
			@Override
			public void run() {
				try {
					String response = graphPath != null ? session.request(graphPath) : session.request(parameters);
					listener.onComplete(response, null);
				} catch (FileNotFoundException x) {
					listener.onFileNotFoundException(x, null);
				} catch (MalformedURLException x) {
					listener.onMalformedURLException(x, null);
				} catch (IOException x) {
					listener.onIOException(x, null);
				} catch (FacebookError x) {
					listener.onFacebookError(x, null);
				}
			}
		}.start();
	}
}
