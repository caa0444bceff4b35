/*
 * Runs when a player finishes a track. Unless playback was stopped on purpose, it moves to the
 * next item when autoAdvance is set and otherwise broadcasts a stop; any exception is logged and
 * swallowed.
 */
package com.selteza.android.playback;

import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.playback.player.Player;

class MediaCompletionListener implements Player.CompletionCallback {
    final AudioService service;

    MediaCompletionListener(AudioService svc) {
        service = svc;
    }

    @Override
    public void onCompletion(Player mp) {
        try {
            // Play next video only if we haven't manually stopped
            if (!service.isStopped()) {
                if (service.autoAdvance) service.next(true);
                else                     service.broadcastStopped();
            }
        }
        catch (Exception e) {
            Logger.logError(service.getString(R.string.debug_exception_caught)+e);
        }
    }
};
