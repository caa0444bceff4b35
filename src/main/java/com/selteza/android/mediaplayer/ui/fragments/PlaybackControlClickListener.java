package com.selteza.android.mediaplayer.ui.fragments;

import android.view.View;

/**
 * perform play pause in midst of audio playback UI
 */
class PlaybackControlClickListener implements View.OnClickListener {
    final AudioPlaybackFragment audioFragment;

    PlaybackControlClickListener(AudioPlaybackFragment fragment) {
        audioFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The whole action is delegated. Any null audio interface handling is left to
        // togglePlayPause.
        audioFragment.togglePlayPause();
    }

}
