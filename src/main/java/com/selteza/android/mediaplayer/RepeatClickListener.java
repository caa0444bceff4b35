/*
 * Cycles the repeat mode on the player's videoController and then refreshes the progress bar with
 * configureProgressBar(false, true); with no controller bound, it only logs an error.
 */
package com.selteza.android.mediaplayer;

import android.view.View;

import com.selteza.android.logging.Logger;

class RepeatClickListener implements View.OnClickListener {
    final Player mPlayer;
    RepeatClickListener(Player player) {
	mPlayer = player;
    }

    @Override
    public void onClick(View view) {
	if (mPlayer.videoController == null) {
            Logger.logError("mRepeatListener:onClick: videoController is null.");
        } else {
	    mPlayer.videoController.cycleRepeatMode();
	    mPlayer.configureProgressBar(false, true);
	}
    }
}
