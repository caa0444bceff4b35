package com.selteza.android.mediaplayer.host;

import com.selteza.android.playback.PlaybackController;
import com.selteza.android.playbackservice.PlaybackService;

/**
 * The screen that holds the in-app audio player: the local playback backend plays through its
 * controller and tells it when playback has started.
 */
public interface MediaPlayerHost {
    public PlaybackController getPlaybackController();

    public PlaybackService getPlaybackService();

    public void onPlaybackStarted();
}
