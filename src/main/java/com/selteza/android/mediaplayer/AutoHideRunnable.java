/*
 * A self-rescheduling one-second tick on the pager's queue that compares elapsed-realtime stamps
 * on the player with the idle timeout and the slide length.
 */
package com.selteza.android.mediaplayer;

import android.os.SystemClock;

// Runs once a second: hides idle controls and advances the slideshow
class AutoHideRunnable implements Runnable {
    final ImagePlayer player;

    AutoHideRunnable(ImagePlayer imageplayer) {
        player = imageplayer;
    }

    @Override
    public void run() {
        // A lastTouchTime of zero disables hiding; with a touch at 10000 ms, the panels hide on
        // the first tick after 15000 ms.
        if (player.lastTouchTime > 0L && player.autoHideEnabled && SystemClock.elapsedRealtime() - player.lastTouchTime > 5000L) {
            player.hidePanels(false);
        }
        if (player.playing && player.lastProgressTime > 0L && SystemClock.elapsedRealtime() - player.lastProgressTime > player.slideDurationMs) {
            // Clearing the stamp first prevents a second advance until a new progress time is set.
            player.lastProgressTime = 0L;
            player.showNext(true);
        }
        // While paused, nothing is reposted, so the tick chain stops.
        if (!player.paused) {
            player.pager.postDelayed(player.hideRunnable, 1000L);
        }
    }
}
