/*
 * Handles player errors for one URL. It tells the user when the media server died, records the
 * failing file's extension and resets the player. Unless playback was paused, it passes the URL to
 * the service's URI error handling with the resume flag inverted.
 */
package com.selteza.android.playback;

import android.media.MediaPlayer;
import android.widget.Toast;

import com.selteza.android.analytics.AnalyticsTracker;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.playback.player.Player;
import com.selteza.android.playback.state.PlayerState;
import com.selteza.android.structure.MediaItem;

class MediaErrorListener implements Player.ErrorCallback {
    final AudioService service;
    final String url;
    final boolean resumeAfterError;
    final int position;

    MediaErrorListener(AudioService svc, String url, boolean resume, int position) {
        this.service = svc;
        this.url = url;
        this.resumeAfterError = resume;
        this.position = position;
    }

    @Override
    public boolean onError(Player mp, int what, int extra) {
        Logger.logError("Recieved Error from MediaPlayer what = " + what + " extra = " + extra);

        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            Toast.makeText(service, service.getString(R.string.lost_server), Toast.LENGTH_SHORT).show();
        }
        MediaItem mediaItem = service.getCurrentItem();
        if (mediaItem != null) {
            AnalyticsTracker.trackFileExtension(mediaItem.getFilePath());
        }

        // Read before the reset so the Paused check sees the state the error arrived in. With no
        // player the value is null, which counts as not paused.
        final PlayerState.StateType startingState = service.mediaPlayer != null ? service.mediaPlayer.getCurrentState() : null;
        if (service.mediaPlayer != null) {
            service.mediaPlayer.reset();
        }
        if (startingState != PlayerState.StateType.Paused) {
            service.handleUriError(url, !resumeAfterError, position);
        }
        // Cleared on every error, whether or not the URI error handling ran.
        service.playbackStarted = false;
        Logger.logEmpty();

        return true;
    }
};
