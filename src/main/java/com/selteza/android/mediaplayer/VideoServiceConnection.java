/*
 * Tracks the video service binding. On connect it stores the binder as the player's
 * videoController and resumes the video. On disconnect it clears that controller, which several
 * click and rating handlers check for null before use.
 */
package com.selteza.android.mediaplayer;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.selteza.android.logging.Logger;
import com.selteza.android.playback.VideoService;

class VideoServiceConnection implements ServiceConnection {
    final Player mPlayer;
    VideoServiceConnection(Player player) {
	mPlayer = player;
    }
            
    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
        Logger.logDebug("onServiceConnected(" + className + "," + binder + ")");
	
        // The binder must be a VideoService.PlaybackBinder, or this cast throws, and it is stored
        // before resumeVideo runs.
        mPlayer.videoController = (VideoService.PlaybackBinder) binder;
        mPlayer.resumeVideo();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.logDebug("onServiceDisconnected(" + name + ")");
        
        mPlayer.videoController = null;
    }
}
