/*
 * Stand-in for the Facebook Android SDK 3.x class com.facebook.android.AsyncFacebookRunner: it is a
 * stand-in, not the real library. Runs each request of the wrapped Facebook object on its own
 * background thread and reports the outcome to the RequestListener (with no network, that is
 * onIOException).
 */
package com.facebook.android;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public void request(final String graphPath, final RequestListener listener) {
		run(graphPath, null, listener);
	}

	public void request(final Bundle parameters, final RequestListener listener) {
		run(null, parameters, listener);
	}

	private void run(final String graphPath, final Bundle parameters, final RequestListener listener) {
		new Thread("AsyncFacebookRunner") {
			@Override
			public void run() {
				try {
					String response = graphPath != null ? facebook.request(graphPath) : facebook.request(parameters);
					listener.onComplete(response, null);
				} catch (FileNotFoundException e) {
					listener.onFileNotFoundException(e, null);
				} catch (MalformedURLException e) {
					listener.onMalformedURLException(e, null);
				} catch (IOException e) {
					listener.onIOException(e, null);
				} catch (FacebookError e) {
					listener.onFacebookError(e, null);
				}
			}
		}.start();
	}
}
