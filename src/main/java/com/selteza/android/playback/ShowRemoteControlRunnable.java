package com.selteza.android.playback;

import com.selteza.android.mediaplayer.ui.MediaPlayerUiHelper;

/**
 * Runs on the main screen's UI thread (VideoService.showRemoteControlFragment): opens the remote
 * control screen there.
 */
class ShowRemoteControlRunnable implements Runnable {
    final VideoService.PlaybackBinder binder;

    ShowRemoteControlRunnable(VideoService.PlaybackBinder binder) {
        this.binder = binder;
    }

    @Override
    public void run() {
        MediaPlayerUiHelper.openRemoteControl();
    }
}
