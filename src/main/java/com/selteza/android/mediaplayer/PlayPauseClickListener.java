/*
 * Play/pause button: with a non-empty playlist it shows the play icon while playing and the pause
 * icon otherwise.
 */
package com.selteza.android.mediaplayer;

import android.os.SystemClock;
import android.view.View;

class PlayPauseClickListener implements View.OnClickListener {
    final ImagePlayer player;

    PlayPauseClickListener(ImagePlayer imageplayer) {
        player = imageplayer;
    }

    @Override
    public void onClick(View v) {
        player.lastTouchTime = SystemClock.elapsedRealtime();
        // An empty playlist leaves the icons as they are, but the button is still refocused.
        if (player.playlist.getSize() != 0) {
            if (player.playing) {
                player.showPlayIcon();
            } else {
                player.showPauseIcon();
            }
        }
        player.pauseButton.requestFocusFromTouch();
    }
}
