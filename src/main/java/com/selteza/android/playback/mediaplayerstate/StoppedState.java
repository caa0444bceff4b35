/*
 * Stopped state: prepareAsync() restarts preparation and moves to Preparing, while duration,
 * position, stream type and isPlaying are read or set on the MediaPlayer directly.
 */
package com.selteza.android.playback.mediaplayerstate;

import android.media.MediaPlayer;

import com.selteza.android.playback.MediaPlayerWrapper;

public class StoppedState extends MediaPlayerBaseState {
    public StoppedState(MediaPlayerWrapper mpw, MediaPlayer mp){
        super(mpw, mp);
    }

    @Override
    public void prepareAsync() {
        mMediaPlayer.prepareAsync();
        mediaPlayerWrapper.setState(mediaPlayerWrapper.getPreparingState());
    }

    @Override
    public void stop() {
        // Stopping again is passed to the player and the state is set to Stopped anew, so repeated
        // stop() calls are accepted rather than logged.
        mMediaPlayer.stop();
        mediaPlayerWrapper.setState(mediaPlayerWrapper.getStoppedState());
    }

    @Override
    public int getDuration() {
        return mMediaPlayer.getDuration();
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
        return STATE.Stopped;
    }
}
