package com.selteza.android.facebook;

import com.facebook.a.g;
import com.selteza.android.logging.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Simple Error Listener that dumps errors to the stack trace
 * 
 *         This class is simple error listener that logs errors and dumps them
 *         to the stack trace. Extended by listeners that expect to create and
 *         use a facebook session.
 * 
 */

public abstract class FacebookErrorListener implements com.facebook.a.a_2.a_3 {

	@Override
	public void a(g error, Object state) {
		Logger.logError(error.getMessage());
		error.printStackTrace();
	}

	@Override
	public void a(FileNotFoundException error, Object state) {
		Logger.logError(error.getMessage());
		error.printStackTrace();
	}

	@Override
	public void a(IOException error, Object state) {
		Logger.logError(error.getMessage());
		error.printStackTrace();
	}

	@Override
	public void a(MalformedURLException error, Object state) {
		Logger.logError(error.getMessage());
		error.printStackTrace();
	}

}
