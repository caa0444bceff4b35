/*
 * Restarts the player's auto-hide countdown on every focus gain or loss, so moving between
 * controls keeps the panels visible.
 */
package com.selteza.android.mediaplayer;

import android.os.SystemClock;
import android.view.View;

class InteractionTimeFocusListener implements View.OnFocusChangeListener {
    final ImagePlayer player;

    InteractionTimeFocusListener(ImagePlayer imageplayer) {
        player = imageplayer;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        player.lastTouchTime = SystemClock.elapsedRealtime();
    }
}
