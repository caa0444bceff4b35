/*
 * Button click handler that switches between play and pause through the player's togglePlayPause.
 */
package com.selteza.android.mediaplayer;

import android.view.View;

class PauseClickListener implements View.OnClickListener {
    final Player mPlayer;
    PauseClickListener(Player player) {
        mPlayer = player;
    }
    
    @Override
    public void onClick(View view) {
	mPlayer.togglePlayPause();
    }
}
