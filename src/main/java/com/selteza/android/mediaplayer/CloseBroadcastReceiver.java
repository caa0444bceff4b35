/*
 * Closes the player when a broadcast with the close action arrives, and ignores any other action.
 */
package com.selteza.android.mediaplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class CloseBroadcastReceiver extends BroadcastReceiver {
    final Player mPlayer;
    CloseBroadcastReceiver(Player player) {
	mPlayer = player;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
	if ("com.selteza.android.videoplayer.close".equals(intent.getAction())) {
	    // Both flags are set before saveAndExit runs, so code reached from it already sees the
	    // player as exiting and finishing.
	    mPlayer.exiting = true;
	    mPlayer.finishing = true;
	    mPlayer.saveAndExit();
	}
    }
}
