/*
 * Stand-in for the Google Play services Cast class com.google.android.gms.cast.MediaStatus: a
 * snapshot of the receiver's player (state, position in ms, volume, the loaded media). Made by the
 * stand-in RemoteMediaPlayer. This is a stand-in, not the real library.
 */
package com.google.android.gms.cast;

public class MediaStatus {
    public static final int PLAYER_STATE_UNKNOWN = 0;
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;

    private final int playerState;
    private final long streamPosition;
    private final double streamVolume;
    private final boolean mute;
    private final MediaInfo mediaInfo;

    MediaStatus(int playerState, long streamPosition, double streamVolume, boolean mute, MediaInfo mediaInfo) {
        this.playerState = playerState;
        this.streamPosition = streamPosition;
        this.streamVolume = streamVolume;
        this.mute = mute;
        this.mediaInfo = mediaInfo;
    }

    public int getPlayerState() {
        return playerState;
    }

    public long getStreamPosition() {
        return streamPosition;
    }

    public double getStreamVolume() {
        return streamVolume;
    }

    public boolean isMute() {
        return mute;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }
}
