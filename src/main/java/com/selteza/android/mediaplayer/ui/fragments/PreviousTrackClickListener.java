package com.selteza.android.mediaplayer.ui.fragments;

import android.view.View;

import com.selteza.android.logging.Logger;

/**
 * on click move to previous item
 */
class PreviousTrackClickListener implements View.OnClickListener {
    final AudioPlaybackFragment audioFragment;

    /**
     * Create the listener
     *
     * @param fragment parent fragment
     */
    PreviousTrackClickListener(AudioPlaybackFragment fragment) {
        audioFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Without an audio interface, the click is only logged. Nothing moves back and the UI is
        // not refreshed here.
        if (audioFragment.audioInterface == null)
            Logger.logError("Audio Interface is null.");
        else
            audioFragment.audioInterface.previous();
    }
}
