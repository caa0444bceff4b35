/*
 * Maps remote video broadcasts to player calls. Return-to-menu finishes the player, while pause,
 * play and stop go to pauseFromRemote, playFromRemote and closeFromRemote. Other actions are
 * ignored, and each broadcast triggers at most one call.
 */
package com.selteza.android.mediaplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class VideoCommandReceiver extends BroadcastReceiver {
    final Player mPlayer;
    VideoCommandReceiver(Player player) {
	this.mPlayer = player;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
	if ("com.selteza.android.return.to.main.menu".equals(intent.getAction()) == true) {
	    mPlayer.finish();
	} else if ("com.selteza.android.video.pause".equals(intent.getAction())) {
	    mPlayer.pauseFromRemote();
	} else if ("com.selteza.android.video.play".equals(intent.getAction())) {
	    mPlayer.playFromRemote();
	} else if ("com.selteza.android.video.stop".equals(intent.getAction())) {
	    mPlayer.closeFromRemote();
	}

    }
}
