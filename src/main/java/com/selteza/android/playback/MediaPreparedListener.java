/*
 * Once the player is prepared, starts playback at the saved resume position, notifies the
 * now-playing item and broadcasts an update.
 */
package com.selteza.android.playback;

import com.selteza.android.logging.Logger;
import com.selteza.android.playback.player.Player;

class MediaPreparedListener implements Player.PreparedCallback {
    final AudioService service;

    MediaPreparedListener(AudioService svc) {
        service = svc;
    }

    @Override
    public void onPrepared(Player mp) {
        Logger.reset();

        int startingPosition = service.resumePosition;
        // resumePosition and shuffleEnabled are read and cleared before starting, so they apply to
        // this preparation only.
        service.resumePosition = 0;
        boolean forceResume = service.shuffleEnabled;
        service.shuffleEnabled = false;
        service.startPlaybackService(startingPosition, forceResume);
        service.nowPlaying.onPrepared();
        service.broadcastUpdated(true);

        Logger.logEmpty();
    }
};
