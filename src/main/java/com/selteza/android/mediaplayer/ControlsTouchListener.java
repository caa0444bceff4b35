/*
 * Refreshes the player's interaction time on each touch and returns false, so the view still
 * receives and handles the touch.
 */
package com.selteza.android.mediaplayer;

import android.view.MotionEvent;
import android.view.View;

class ControlsTouchListener implements View.OnTouchListener {
    final Player mPlayer;
    ControlsTouchListener(Player player) {
	mPlayer = player;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
	mPlayer.updateInteractionTime();
	return false;
    }
}
