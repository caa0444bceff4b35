/*
 * Stand-in for the Google Analytics v3 class com.google.analytics.tracking.android.Tracker: it is a
 * stand-in, not the real library. There is no network and nothing is kept: hits and field values
 * are dropped.
 */
package com.google.analytics.tracking.android;

import java.util.Map;

public class Tracker {

	Tracker() {
	}

	public void send(Map<String, String> hit) {
	}

	public void set(String key, String value) {
	}
}
