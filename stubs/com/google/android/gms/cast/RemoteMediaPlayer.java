/*
 * Stand-in for the Google Play services Cast class com.google.android.gms.cast.RemoteMediaPlayer:
 * the media player on a cast receiver. There is no receiver here: this object only keeps the state a
 * receiver would report (loaded media, player state, position, volume), driven by the stand-in cast
 * manager (com.google.sample.castcompanionlibrary.cast.VideoCastManager). This is a stand-in, not the
 * real library.
 */
package com.google.android.gms.cast;

import android.os.SystemClock;

public class RemoteMediaPlayer {
    private MediaInfo mediaInfo;
    private int playerState = MediaStatus.PLAYER_STATE_UNKNOWN;
    /** Position in ms at the time of the last state change (anchor). */
    private long positionMs;
    private long anchorTime;
    private double volume = 1.0d;
    private boolean mute;
    private boolean hasStatus;

    public synchronized void load(MediaInfo info, boolean autoplay, long playPositionMs) {
        mediaInfo = info;
        positionMs = Math.max(0L, playPositionMs);
        anchorTime = SystemClock.elapsedRealtime();
        playerState = autoplay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED;
        hasStatus = true;
    }

    public synchronized void play() {
        if (mediaInfo == null) {
            throw new IllegalStateException("No media loaded");
        }
        positionMs = getApproximateStreamPosition();
        anchorTime = SystemClock.elapsedRealtime();
        playerState = MediaStatus.PLAYER_STATE_PLAYING;
    }

    public synchronized void pause() {
        if (mediaInfo == null) {
            throw new IllegalStateException("No media loaded");
        }
        positionMs = getApproximateStreamPosition();
        anchorTime = SystemClock.elapsedRealtime();
        playerState = MediaStatus.PLAYER_STATE_PAUSED;
    }

    public synchronized void stop() {
        positionMs = 0L;
        anchorTime = SystemClock.elapsedRealtime();
        playerState = MediaStatus.PLAYER_STATE_IDLE;
        hasStatus = true;
    }

    public synchronized void seek(long toPositionMs) {
        if (mediaInfo == null) {
            throw new IllegalStateException("No media loaded");
        }
        positionMs = Math.max(0L, toPositionMs);
        anchorTime = SystemClock.elapsedRealtime();
    }

    public synchronized void setStreamVolume(double level) {
        volume = Math.max(0d, Math.min(1d, level));
    }

    public synchronized double getStreamVolume() {
        return volume;
    }

    public synchronized boolean isMute() {
        return mute;
    }

    /** Null until media was loaded or stopped once. */
    public synchronized MediaStatus getMediaStatus() {
        if (!hasStatus) {
            return null;
        }
        return new MediaStatus(playerState, getApproximateStreamPosition(), volume, mute, mediaInfo);
    }

    public synchronized MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    /** Position in ms; it advances with the clock while PLAYING and stops at the duration. */
    public synchronized long getApproximateStreamPosition() {
        long position = positionMs;
        if (playerState == MediaStatus.PLAYER_STATE_PLAYING) {
            position += SystemClock.elapsedRealtime() - anchorTime;
        }
        long duration = getStreamDuration();
        if (duration > 0 && position > duration) {
            position = duration;
        }
        return position;
    }

    /** Duration in ms of the loaded media, 0 when none. */
    public synchronized long getStreamDuration() {
        return mediaInfo == null ? 0L : mediaInfo.getStreamDuration();
    }
}
