/*
 * Contract that each player state implements. The enum names the states a wrapper can be in, and
 * TAG is the log tag shared by every implementing class.
 */
package com.selteza.android.playback.mediaplayerstate;

import android.content.Context;
import android.net.Uri;

public interface MediaPlayerState {
    /**
     * Class.toString() prefixes "interface ", so the tag reads as that word plus the full
     * interface name.
     */
    final String TAG = MediaPlayerState.class.toString();

    void reset();
    void prepareAsync();
    void release();
    void pause();
    void start();
    void stop();
    int getDuration();
    int getCurrentPosition();

    void setDataSource(String path);
    void setDataSource(Context context, Uri uri);
    void setAudioStreamType (int streamtype);
    boolean isPlaying();
    void seekTo(int msec);
    STATE getState();

    enum STATE{
        FirstTimeIdle, Idle, Initialized, Prepared, Preparing, Started,
        Paused, Stopped, PlaybackCompleted, Error, End
    };
}
