package com.selteza.android.playback.mediaplayerstate;

import android.media.MediaPlayer;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.selteza.android.playback.MediaPlayerWrapper;

/**
 * After reset: a data source (and stream type) may be set; position reads 0.
 */
public class IdleState extends MediaPlayerBaseState {
    public IdleState(MediaPlayerWrapper mpw, MediaPlayer mp){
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
    public int getCurrentPosition() {
        return 0;
    }

    @Override
    public STATE getState(){
        return STATE.Idle;
    }
}
