/*
 * How items are queued: once its queue is non-empty, Playlist keeps DJ_MODE items pending and
 * appends the rest. fromString matches exact constant names; any other string, null included,
 * yields UNSPECIFIED_MODE.
 */
package com.selteza.android.playback.playlist;

public enum PlaylistMode {
    UNSPECIFIED_MODE, DJ_MODE, JUKEBOX_MODE, IMMEDIATE_MODE;

    public static PlaylistMode fromString(String aString) {
        if (DJ_MODE.toString().equals(aString)) {
            return DJ_MODE;
        } else if (JUKEBOX_MODE.toString().equals(aString)) {
            return JUKEBOX_MODE;
        } else if (IMMEDIATE_MODE.toString().equals(aString)) {
            return IMMEDIATE_MODE;
        } else {
            return UNSPECIFIED_MODE;
        }
    }
}
