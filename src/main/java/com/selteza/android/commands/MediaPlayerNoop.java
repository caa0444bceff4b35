/*
 * Placeholder command whose execute only logs "Noop"; the factory returns it for unmapped inputs.
 */
package com.selteza.android.commands;

import android.util.Log;

public class MediaPlayerNoop implements MediaPlayerCommand {

	public MediaPlayerNoop() {
	}

	@Override
	public void execute() {
		print();
	}

	@Override
	public void print() {
		Log.d(TAG, "Noop");
	}
}
