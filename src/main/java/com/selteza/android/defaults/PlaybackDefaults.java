package com.selteza.android.defaults;

import com.selteza.android.playback.playlist.PlaylistMode;

/**
 * Holds default values shared across different classes.
 */

public class PlaybackDefaults {
	/**
	 * Default playlist mode shared by the classes that need one.
	 */
	public static final PlaylistMode defaultMode = PlaylistMode.UNSPECIFIED_MODE;
}
