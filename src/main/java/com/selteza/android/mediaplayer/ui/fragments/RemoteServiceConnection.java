/*
 * Binds the remote control fragment to the playback service. On connect it stores the service,
 * subscribes the fragment, requests transport, position and state updates, and syncs the shuffle
 * and repeat buttons. On disconnect it unsubscribes the fragment and clears the reference. Both
 * callbacks are wrapped in Logger.reset and Logger.logEmpty.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.selteza.android.constants.MediaConstants;
import com.selteza.android.logging.Logger;
import com.selteza.android.playbackservice.PlaybackService;

class RemoteServiceConnection implements ServiceConnection {

    final RemoteControlFragment fragment;

    RemoteServiceConnection(RemoteControlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        Logger.reset();

        fragment.isBound = true;
        // The binder must be a PlaybackService.MyBinder; any other binder type throws
        // ClassCastException.
        fragment.playbackService = ((PlaybackService.MyBinder) service).getService();
        fragment.playbackService.subscribe(fragment);
        fragment.playbackService.updateTransportInfo();
        fragment.playbackService.updatePositionInfo();
        fragment.playbackService.requestStateUpdate();
        fragment.updateShuffleButton();
        fragment.updateRepeatButton();

        // This only shows the stream item; nothing here hides it when the conditions fail.
        if (fragment.videoStreamItem != null && fragment.playbackService.isCurrentBackendChromecast()) {
            // On Chromecast, show the stream item when the current media is a video.
            if (fragment.mediaItem != null && fragment.mediaItem.getMediaType() == MediaConstants.MediaType.VIDEO) {
                fragment.videoStreamItem.setVisible(true);
            }
        }
        Logger.logEmpty();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        Logger.reset();

        fragment.isBound = false;
        // Unsubscribing has to come before the field is cleared, because the field is needed to
        // reach the service.
        fragment.playbackService.unsubscribe(fragment);
        fragment.playbackService = null;
        Logger.logEmpty();
    }
}
