/*
 * Handles the previous button: it restarts the auto-hide timer, steps back one image as a user
 * action, and keeps focus on the button for further key navigation.
 */
package com.selteza.android.mediaplayer;

import android.os.SystemClock;
import android.view.View;

class ImagePlayerPreviousClickListener implements View.OnClickListener {
    final ImagePlayer player;

    ImagePlayerPreviousClickListener(ImagePlayer imageplayer) {
        player = imageplayer;
    }

    @Override
    public void onClick(View v) {
        player.lastTouchTime = SystemClock.elapsedRealtime();
        player.showPrevious(false);
        player.prevButton.requestFocusFromTouch();
    }
}
