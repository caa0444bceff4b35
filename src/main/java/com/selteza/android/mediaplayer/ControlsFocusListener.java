/*
 * Refreshes the player's interaction time on every focus change, whether focus was gained or lost.
 */
package com.selteza.android.mediaplayer;

import android.view.View;

class ControlsFocusListener implements View.OnFocusChangeListener {
    final Player mPlayer;
    ControlsFocusListener(Player player) {
	mPlayer = player;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
	mPlayer.updateInteractionTime();
    }
}
