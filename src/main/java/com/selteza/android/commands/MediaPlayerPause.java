/*
 * Command that calls pause only when the audio interface reports that playback is in progress. A
 * null interface does nothing, and a RemoteException is only printed.
 */
package com.selteza.android.commands;

import android.os.RemoteException;
import android.util.Log;

import com.selteza.android.playback.AudioSInterface;

public class MediaPlayerPause implements MediaPlayerCommand {

	AudioSInterface audioInterface;

	public MediaPlayerPause(AudioSInterface audioInterface) {
		this.audioInterface = audioInterface;
	}

	@Override
	public void execute() {
		if (audioInterface != null) {
			try {
				if (audioInterface.isPlaying())
					audioInterface.pause();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void print() {
		Log.d(TAG, "PAUSE");
	}
}
