/*
 * Applies audio-focus changes to the player's MediaPlayer. Regaining focus starts playback if it
 * is not running and restores full volume, a duckable loss drops volume to 0.1, a transient loss
 * pauses, and a permanent loss finishes the player. Other focus values are ignored.
 */
package com.selteza.android.mediaplayer;

import android.media.AudioManager;

class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    final Player mPlayer;
    AudioFocusListener(Player player) {
	mPlayer = player;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
	switch (focusChange) {
	    case AudioManager.AUDIOFOCUS_GAIN:
		if (!mPlayer.mediaPlayer.isPlaying()) {
		    mPlayer.mediaPlayer.start();
		}
		// Runs even when playback was already going, so a duck to 0.1 is undone when focus
		// returns.
		mPlayer.mediaPlayer.setVolume(1.0f, 1.0f);
		break;
	    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
		mPlayer.mediaPlayer.setVolume(0.1f, 0.1f);
		break;
	    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
		// Lost focus for a short time: pause without releasing
		// the media player
		if (mPlayer.mediaPlayer.isPlaying()) {
		    mPlayer.mediaPlayer.pause();
		}
		break;
	    case AudioManager.AUDIOFOCUS_LOSS:
		// Lost audio focus, probably "permanently"
		mPlayer.finish();
		break;
	}
    }
}
