/*
 * Handles the next button: it restarts the auto-hide timer, advances one image as a user action,
 * and keeps focus on the button so key navigation continues from there.
 */
package com.selteza.android.mediaplayer;

import android.os.SystemClock;
import android.view.View;

class ImagePlayerNextClickListener implements View.OnClickListener {
    final ImagePlayer player;

    ImagePlayerNextClickListener(ImagePlayer imageplayer) {
        player = imageplayer;
    }

    @Override
    public void onClick(View v) {
        player.lastTouchTime = SystemClock.elapsedRealtime();
        player.showNext(false);
        player.nextButton.requestFocusFromTouch();
    }
}
