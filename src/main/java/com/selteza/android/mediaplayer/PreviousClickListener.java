/*
 * Button click handler that moves the player back one track through previousTrack.
 */
package com.selteza.android.mediaplayer;

import android.view.View;

class PreviousClickListener implements View.OnClickListener {
    final Player mPlayer;
    PreviousClickListener(Player player) {
	mPlayer = player;
    }

    @Override
    public void onClick(View view) {
	mPlayer.previousTrack();
    }
}
