/*
 * Stand-in for the Google Analytics v3 interface
 * com.google.analytics.tracking.android.ExceptionParser: it is a stand-in, not the real library.
 * Turns an uncaught exception into the description an ExceptionReporter reports.
 */
package com.google.analytics.tracking.android;

public interface ExceptionParser {
	String getDescription(String threadName, Throwable t);
}
