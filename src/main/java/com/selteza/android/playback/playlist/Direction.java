/*
 * Way a Playlist steps through its queue when advancing.
 */
package com.selteza.android.playback.playlist;

public enum Direction {
	DIRECTION_BACKWARD, 
	DIRECTION_FORWARD
}
