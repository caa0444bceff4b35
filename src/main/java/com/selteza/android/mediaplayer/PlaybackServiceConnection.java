/*
 * Links the player to the playback service. On connect it takes the service from the binder and
 * subscribes the player's listener. On disconnect it unsubscribes that listener and clears the
 * reference.
 */
package com.selteza.android.mediaplayer;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.selteza.android.playbackservice.PlaybackService;

class PlaybackServiceConnection implements ServiceConnection {
    final Player mPlayer;
    PlaybackServiceConnection(Player player) {
	mPlayer = player;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
	// The binder must be a PlaybackService.MyBinder, or this cast throws.
	mPlayer.playbackService = ((PlaybackService.MyBinder) service).getService();
	mPlayer.playbackService.subscribe(mPlayer.playbackListener);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
	// The null check makes a disconnect without an earlier connect do nothing.
	if (mPlayer.playbackService != null) {
	    mPlayer.playbackService.unsubscribe(mPlayer.playbackListener);
	    mPlayer.playbackService = null;
	}
    }
}
