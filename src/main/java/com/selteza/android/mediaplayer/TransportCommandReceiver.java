/*
 * Maps transport command broadcasts to player actions: play, pause, previous, next, stop and seek.
 * Each broadcast triggers at most one action, and unknown actions are ignored.
 */
package com.selteza.android.mediaplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class TransportCommandReceiver extends BroadcastReceiver {
    final Player mPlayer;
    TransportCommandReceiver(Player player) {
	mPlayer = player;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
	if ("com.selteza.android.avrtansport.command.play".equals(intent.getAction())) {
	    mPlayer.play();
	} else if ("com.selteza.android.avrtansport.command.pause".equals(intent.getAction())) {
	    // The pause command goes to togglePlayPause, not to a plain pause.
	    mPlayer.togglePlayPause();
	} else if ("com.selteza.android.avrtansport.command.previous".equals(intent.getAction())) {
	    mPlayer.previousTrack();
	} else if ("com.selteza.android.avrtansport.command.next".equals(intent.getAction())) {
	    mPlayer.nextTrack();
	} else if ("com.selteza.android.avrtansport.command.stop".equals(intent.getAction())) {
	    mPlayer.stopPlayback();
	} else if ("com.selteza.android.avrtansport.command.seek".equals(intent.getAction())) {
	    Bundle info = intent.getExtras();
	    // The seek target is in milliseconds, as MediaPlayer.seekTo expects, and defaults to 0
	    // when the extra is missing.
	    int progressMs = 0;
	    // A seek broadcast with no extras bundle does nothing.
	    if (info != null) {
		progressMs = intent.getIntExtra("com.selteza.android.avrtansport.command.seek.key", 0);
		// Only positive targets seek, so a request for position 0 is ignored.
		if (progressMs > 0) {
		    mPlayer.mediaPlayer.seekTo(progressMs);
		}
	    }
	}
    }
}
