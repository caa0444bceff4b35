package com.selteza.android.playback.mediaplayerstate;

import android.media.MediaPlayer;

import com.selteza.android.playback.MediaPlayerWrapper;

/**
 * Playing; may pause, stop, seek, and start again (stays Started).
 */
public class StartedState extends MediaPlayerBaseState {
    public StartedState(MediaPlayerWrapper mpw, MediaPlayer mp){
        super(mpw, mp);
    }

    @Override
    public void seekTo(int msec) {
        mMediaPlayer.seekTo(msec);
    }

    @Override
    public void start() {
        mMediaPlayer.start();
        mediaPlayerWrapper.setState(mediaPlayerWrapper.getStartedState());
    }

    @Override
    public void pause() {
        mMediaPlayer.pause();
        mediaPlayerWrapper.setState(mediaPlayerWrapper.getPausedState());
    }

    @Override
    public void stop() {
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
    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    @Override
    public void setAudioStreamType(int streamtype) {
        mMediaPlayer.setAudioStreamType(streamtype);
    }

    @Override
    public STATE getState(){
        return STATE.Started;
    }
}
