/*
 * Stand-in for the obfuscated Facebook Android SDK class com.facebook.a.a_2 (the
 * AsyncFacebookRunner of that build): it is a stand-in, not the real library. a(String|Bundle, a_3)
 * runs a request of the session on a background thread (one the session has no answer for is
 * reported as a(IOException, state)); a(Context, a_3) signs out: it clears the session's token and
 * reports "true".
 */
package com.facebook.a;

import android.content.Context;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class a_2 {

	/** Request listener: a(String, state) on completion, the others on failure. */
	public interface a_3 {
		void a(String response, Object state);

		void a(IOException error, Object state);

		void a(FileNotFoundException error, Object state);

		void a(MalformedURLException error, Object state);

		void a(g error, Object state);
	}

	private final e session;

	public a_2(e session) {
		this.session = session;
	}

	public void a(final String graphPath, final a_3 listener) {
		run(graphPath, null, listener);
	}

	public void a(final Bundle parameters, final a_3 listener) {
		run(null, parameters, listener);
	}

	public void a(Context context, final a_3 listener) {
		session.b((String) null);
		session.a(0L);
		new Thread("FacebookLogout") {
			@Override
			public void run() {
				listener.a("true", null);
			}
		}.start();
	}

	private void run(final String graphPath, final Bundle parameters, final a_3 listener) {
		new Thread("FacebookRequest") {
			@Override
			public void run() {
				try {
					String response = graphPath != null ? session.request(graphPath) : session.request(parameters);
					listener.a(response, null);
				} catch (FileNotFoundException x) {
					listener.a(x, null);
				} catch (MalformedURLException x) {
					listener.a(x, null);
				} catch (IOException x) {
					listener.a(x, null);
				} catch (g x) {
					listener.a(x, null);
				}
			}
		}.start();
	}
}
