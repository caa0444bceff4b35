/*
 * Stand-in for the Dropbox client2 SDK class com.dropbox.client2.exception.DropboxException: it is
 * a stand-in, not the real library. Any failure of a Dropbox call.
 */
package com.dropbox.client2.exception;

public class DropboxException extends Exception {

	private static final long serialVersionUID = 1L;

	public DropboxException(String message) {
		super(message);
	}

	public DropboxException(String message, Throwable cause) {
		super(message, cause);
	}
}
