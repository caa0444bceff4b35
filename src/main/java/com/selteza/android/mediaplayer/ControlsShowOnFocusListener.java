/*
 * Hides the player's controls when the watched view gains focus; losing focus does nothing.
 */
package com.selteza.android.mediaplayer;

import android.view.View;

class ControlsShowOnFocusListener implements View.OnFocusChangeListener {
    final Player mPlayer;
    ControlsShowOnFocusListener(Player player) {
	mPlayer = player;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
	if (hasFocus) {
	    mPlayer.hideControls();
	}
    }
}
