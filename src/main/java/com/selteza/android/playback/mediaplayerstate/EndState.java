/*
 * Terminal state after release(): reset() and release() only log here, and every other operation
 * inherits the base logging stub, so no call reaches the released MediaPlayer.
 */
package com.selteza.android.playback.mediaplayerstate;

import android.media.MediaPlayer;
import android.util.Log;

import com.selteza.android.playback.MediaPlayerWrapper;

public class EndState extends MediaPlayerBaseState {
    public EndState(MediaPlayerWrapper mpw, MediaPlayer mp){
        super(mpw, mp);
    }

    @Override
    public void reset() {
        Log.d(TAG, "reset() is invlaid in state " + getState());
    }

    @Override
    public void release() {
        Log.d(TAG, "release() is invlaid in state " + getState());
    }

    @Override
    public STATE getState(){
        return STATE.End;
    }
}
