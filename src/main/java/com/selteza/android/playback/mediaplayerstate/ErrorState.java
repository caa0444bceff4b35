/*
 * Only reset() (to Idle) or release() (to End) leave this state; all other calls inherit the
 * logging stubs.
 */
package com.selteza.android.playback.mediaplayerstate;

import android.media.MediaPlayer;

import com.selteza.android.playback.MediaPlayerWrapper;

public class ErrorState extends MediaPlayerBaseState {
    public ErrorState(MediaPlayerWrapper mpw, MediaPlayer mp){
        super(mpw, mp);
    }

    @Override
    public STATE getState(){
        return STATE.Error;
    }
}
