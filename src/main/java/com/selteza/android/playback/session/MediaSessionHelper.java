package com.selteza.android.playback.session;

import android.media.AudioManager;

/**
 * Registers a MediaSession with the audio manager, so the lock screen shows it and media buttons
 * reach its intent.
 */
public class MediaSessionHelper {

	private MediaSessionHelper() {
	}

	public static void registerRemoteControlClient(AudioManager audioManager, MediaSession session) {
		audioManager.registerRemoteControlClient(session);
	}
}
