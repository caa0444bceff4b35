package com.selteza.android.playbackservice;

/**
 * Playback states that the backends report; these backends never set UNKNOWN, BUFFERING or IDLE.
 */
public enum PlaybackState {
	NO_MEDIA, PLAYING, PAUSED, STOPPED, TRANSITIONING, UNKNOWN, BUFFERING, IDLE
}
