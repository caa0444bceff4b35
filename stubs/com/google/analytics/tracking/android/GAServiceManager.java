/*
 * Stand-in for the Google Analytics v3 class com.google.analytics.tracking.android.GAServiceManager:
 * it is a stand-in, not the real library. The dispatcher of hits; there is nothing to dispatch.
 */
package com.google.analytics.tracking.android;

public class GAServiceManager {

	private static final GAServiceManager INSTANCE = new GAServiceManager();

	private GAServiceManager() {
	}

	public static GAServiceManager getInstance() {
		return INSTANCE;
	}
}
