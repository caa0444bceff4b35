/*
 * Button click handler that advances the player to the next track through nextTrack.
 */
package com.selteza.android.mediaplayer;

import android.view.View;

class NextClickListener implements View.OnClickListener {
    final Player mPlayer;
    NextClickListener(Player player) {
	mPlayer = player;
    }

    @Override
    public void onClick(View view) {
	mPlayer.nextTrack();
    }
}
