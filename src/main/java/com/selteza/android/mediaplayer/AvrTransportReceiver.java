/*
 * Turns transport-command broadcasts into image navigation for the player. Previous and next step
 * one image back or forward. Play, pause, stop and seek actions change nothing.
 */
package com.selteza.android.mediaplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

class AvrTransportReceiver extends BroadcastReceiver {
    final ImagePlayer player;

    AvrTransportReceiver(ImagePlayer imageplayer) {
        player = imageplayer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Play and pause fail this test, so they skip every branch below.
        if (!"com.selteza.android.avrtansport.command.play".equals(intent.getAction()) && !"com.selteza.android.avrtansport.command.pause".equals(intent.getAction())) {
            if ("com.selteza.android.avrtansport.command.previous".equals(intent.getAction())) {
                // Restamping the touch time restarts the five-second auto-hide countdown, so a
                // remote step does not hide the panels at once.
                player.lastTouchTime = SystemClock.elapsedRealtime();
                // False is passed here, as on the other user paths; only the slideshow tick passes
                // true.
                player.showPrevious(false);
            } else if ("com.selteza.android.avrtansport.command.next".equals(intent.getAction())) {
                player.lastTouchTime = SystemClock.elapsedRealtime();
                player.showNext(false);
            } else if (!"com.selteza.android.avrtansport.command.stop".equals(intent.getAction()) && "com.selteza.android.avrtansport.command.seek".equals(intent.getAction())) {
                ;
            }
        }
    }
}
