/*
 * Closes the ImagePlayer passed to its constructor when a broadcast with the image player's close
 * action reaches it.
 */
package com.selteza.android.mediaplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ImagePlayerCloseReceiver extends BroadcastReceiver {
    /**
     * Fixed at construction, so each receiver serves exactly one player.
     */
    final ImagePlayer player;

    ImagePlayerCloseReceiver(ImagePlayer imageplayer) {
        player = imageplayer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only this exact action finishes the player. Other intents are ignored.
        if ("com.selteza.android.imageplayer.close".equals(intent.getAction())) {
            player.finish();
        }
    }
}
