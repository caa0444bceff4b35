/*
 * Default behaviour shared by the concrete states: each operation logs that it is invalid in the
 * current state, returning 0 or false where a value is expected. The exceptions are reset() and
 * release(), which act on the MediaPlayer and then switch the wrapper to its Idle or End state.
 * Subclasses override just the calls legal in their state, and state changes go through the
 * wrapper's setState() with one of its state getters.
 */
package com.selteza.android.playback.mediaplayerstate;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.selteza.android.playback.MediaPlayerWrapper;

public abstract class MediaPlayerBaseState implements MediaPlayerState {
    /**
     * Package-private so subclasses in this package can call setState() on the owning wrapper and
     * reach the player directly.
     */
    MediaPlayerWrapper mediaPlayerWrapper;
    MediaPlayer mMediaPlayer;

    public MediaPlayerBaseState(MediaPlayerWrapper mpw, MediaPlayer mp){
        mediaPlayerWrapper = mpw;
        mMediaPlayer = mp;
    }

    public void reset(){
        mMediaPlayer.reset();
        mediaPlayerWrapper.setState(mediaPlayerWrapper.getIdleState());
    }

    public void prepareAsync(){
        Log.d(TAG, "prepareAsync() is invalid in state "+getState());
    }

    public void release(){
        mMediaPlayer.release();
        mediaPlayerWrapper.setState(mediaPlayerWrapper.getEndState());
    }

    public void pause(){
        Log.d(TAG, "pause() is invalid in state "+getState());
    }

    public void start(){
        Log.d(TAG, "start() is invalid in state "+getState());
    }

    public void stop(){
        Log.d(TAG, "stop() is invalid in state "+getState());
    }

    public int getDuration(){
        Log.d(TAG, "getDuration() is invalid in state "+getState());
        return 0;
    }

    public int getCurrentPosition() {
        Log.d(TAG, "getCurrentPosition() is invalid in state " + getState());
        return 0;
    }

    public void setDataSource(String path){
        Log.d(TAG, "setDataSource() is invalid in state "+getState());
    }

    public void setDataSource(Context context, Uri uri){
        Log.d(TAG, "setDataSource() is invalid in state "+getState());
    }

    public void setAudioStreamType (int streamtype){
        Log.d(TAG, "setAudioStreamType() is invalid in state "+getState());
    }

    public boolean isPlaying(){
        Log.d(TAG, "isPlaying() is invalid in state "+getState());
        return false;
    }

    public void seekTo(int msec){
        Log.d(TAG, "seekTo() is invalid in state "+ getState());
    }

    public abstract STATE getState();
}
