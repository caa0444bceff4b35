package com.selteza.android.playback.mediaplayerstate;

import android.media.MediaPlayer;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.selteza.android.playback.MediaPlayerWrapper;

/**
 * The state of a new player: only a data source (and stream type) may be set. reset() and release()
 * are refused here, as in PlayerStateMachine's FirstTimeIdleState.
 */
public class FirstTimeIdleState extends MediaPlayerBaseState {
    public FirstTimeIdleState(MediaPlayerWrapper mpw, MediaPlayer mp){
        super(mpw, mp);
    }

    @Override
    public void setDataSource(String path) {
        // As in PlayerStateMachine's idle states: a failed call is logged and the state stays.
        try {
            mMediaPlayer.setDataSource(path);
            mediaPlayerWrapper.setState(mediaPlayerWrapper.getInitializedState());
        } catch (Exception e) {
            Log.d(TAG, "setDataSource() failed " + e);
        }
    }

    @Override
    public void setDataSource(Context context, Uri uri) {
        try {
            mMediaPlayer.setDataSource(context, uri);
            mediaPlayerWrapper.setState(mediaPlayerWrapper.getInitializedState());
        } catch (Exception e) {
            Log.d(TAG, "setDataSource() failed " + e);
        }
    }

    @Override
    public void setAudioStreamType(int streamtype) {
        mMediaPlayer.setAudioStreamType(streamtype);
    }

    @Override
    public void reset() {
        Log.d(TAG, "reset() is invalid in state "+getState());
    }

    @Override
    public void release() {
        Log.d(TAG, "release() is invalid in state "+getState());
    }

    @Override
    public STATE getState(){
        return STATE.FirstTimeIdle;
    }
}
