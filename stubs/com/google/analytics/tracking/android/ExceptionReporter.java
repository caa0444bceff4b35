/*
 * Stand-in for the Google Analytics v3 class
 * com.google.analytics.tracking.android.ExceptionReporter: it is a stand-in, not the real library.
 * An uncaught-exception handler that reports a crash hit to the tracker (which drops it) and then
 * hands the exception on to the handler it wraps.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.lang.Thread.UncaughtExceptionHandler;

public class ExceptionReporter implements UncaughtExceptionHandler {

	private final Tracker tracker;
	private final UncaughtExceptionHandler originalHandler;
	private ExceptionParser exceptionParser = null;

	public ExceptionReporter(Tracker tracker, GAServiceManager serviceManager,
			UncaughtExceptionHandler originalHandler, Context context) {
		this.tracker = tracker;
		this.originalHandler = originalHandler;
	}

	public void setExceptionParser(ExceptionParser exceptionParser) {
		this.exceptionParser = exceptionParser;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		String description = exceptionParser != null
				? exceptionParser.getDescription(thread != null ? thread.getName() : null, throwable)
				: String.valueOf(throwable);
		java.util.Map<String, String> hit = new java.util.HashMap<String, String>();
		hit.put("&t", "exception");
		hit.put("&exd", description);
		hit.put("&exf", "1");
		tracker.send(hit);
		if (originalHandler != null) {
			originalHandler.uncaughtException(thread, throwable);
		}
	}
}
