/*
 * Preparing state: isPlaying() answers false without querying the player, and only reset() or
 * release() leave this state; every other call logs as invalid.
 */
package com.selteza.android.playback.mediaplayerstate;

import android.media.MediaPlayer;

import com.selteza.android.playback.MediaPlayerWrapper;

public class PreparingState extends MediaPlayerBaseState{
    public PreparingState(MediaPlayerWrapper mpw, MediaPlayer mp){
        super(mpw, mp);
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public STATE getState(){
        return STATE.Preparing;
    }
}
