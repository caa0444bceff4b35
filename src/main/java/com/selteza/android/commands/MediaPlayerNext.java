/*
 * Command that calls next on the audio interface. A null interface makes it do nothing, and a
 * RemoteException is only printed, not rethrown.
 */
package com.selteza.android.commands;

import android.os.RemoteException;
import android.util.Log;

import com.selteza.android.playback.AudioSInterface;

public class MediaPlayerNext implements MediaPlayerCommand {

	AudioSInterface audioInterface;

	public MediaPlayerNext(AudioSInterface audioInterface) {
		this.audioInterface = audioInterface;
	}

	@Override
	public void execute() {
		if (audioInterface != null) {
			try {
				audioInterface.next();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void print() {
		Log.d(TAG, "NEXT");
	}
}
