/*
 * Stand-in for the Splunk Mint class com.splunk.mint.Mint: it is a stand-in, not the real library.
 * There is no crash-report service: breadcrumbs and exceptions are only written to the Android log.
 */
package com.splunk.mint;

import android.util.Log;

public final class Mint {

	private static final String TAG = "Mint";

	private Mint() {
	}

	public static void leaveBreadcrumb(String breadcrumb) {
		Log.v(TAG, "breadcrumb: " + breadcrumb);
	}

	public static void logException(Exception exception) {
		Log.w(TAG, "logged exception", exception);
	}
}
