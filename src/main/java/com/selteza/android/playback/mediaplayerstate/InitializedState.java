/*
 * State after a data source is set: prepareAsync() starts asynchronous preparation and hands the
 * wrapper its Preparing state, while position, stream type and isPlaying pass straight to the
 * MediaPlayer.
 */
package com.selteza.android.playback.mediaplayerstate;

import android.media.MediaPlayer;

import com.selteza.android.playback.MediaPlayerWrapper;

public class InitializedState extends MediaPlayerBaseState {
    public InitializedState(MediaPlayerWrapper mpw, MediaPlayer mp){
        super(mpw, mp);
    }

    @Override
    public void prepareAsync() {
        // The player call comes first, so if it throws, the wrapper keeps Initialized rather than
        // claiming Preparing.
        mMediaPlayer.prepareAsync();
        mediaPlayerWrapper.setState(mediaPlayerWrapper.getPreparingState());
    }

    @Override
    public int getCurrentPosition() {
        return mMediaPlayer.getCurrentPosition();
    }

    @Override
    public void setAudioStreamType(int streamtype) {
        mMediaPlayer.setAudioStreamType(streamtype);
    }

    @Override
    public boolean isPlaying() { return mMediaPlayer.isPlaying(); }

    @Override
    public STATE getState(){
        return STATE.Initialized;
    }
}
