/*
 * Stand-in for the Dropbox client2 SDK interface com.dropbox.client2.session.Session: it is a
 * stand-in, not the real library. Only the access type and whether the session holds an access
 * token.
 */
package com.dropbox.client2.session;

public interface Session {

	enum AccessType {
		DROPBOX
	}

	/** True when the session holds an access token pair. */
	boolean isLinked();
}
