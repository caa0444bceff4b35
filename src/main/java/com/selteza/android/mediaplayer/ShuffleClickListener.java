/*
 * Calls shuffle on the player's videoController and then refreshes the progress bar with
 * configureProgressBar(false, true); with no controller bound, it only logs an error.
 */
package com.selteza.android.mediaplayer;

import android.view.View;

import com.selteza.android.logging.Logger;

class ShuffleClickListener implements View.OnClickListener {
    final Player mPlayer;
    ShuffleClickListener(Player player) {
	mPlayer = player;
    }

    @Override
    public void onClick(View view) {
	if (mPlayer.videoController == null) {
            Logger.logError("mShuffleListener:onClick: videoController is null.");
        } else {
            mPlayer.videoController.shuffle();
            mPlayer.configureProgressBar(false, true);
        }
    }
}
