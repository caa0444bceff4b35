package com.selteza.android.facebook;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;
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

public abstract class FacebookErrorListener implements AsyncFacebookRunner.RequestListener {

	@Override
	public void onFacebookError(FacebookError error, Object state) {
		Logger.logError(error.getMessage());
		error.printStackTrace();
	}

	@Override
	public void onFileNotFoundException(FileNotFoundException error, Object state) {
		Logger.logError(error.getMessage());
		error.printStackTrace();
	}

	@Override
	public void onIOException(IOException error, Object state) {
		Logger.logError(error.getMessage());
		error.printStackTrace();
	}

	@Override
	public void onMalformedURLException(MalformedURLException error, Object state) {
		Logger.logError(error.getMessage());
		error.printStackTrace();
	}

}
