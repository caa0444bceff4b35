package com.selteza.android.mediaplayer.ui.fragments;

import android.view.View;

import com.selteza.android.logging.Logger;

/**
 * The shuffle button: toggles shuffle
 */
class PlayClickListener implements View.OnClickListener {
    final AudioPlaybackFragment audioFragment;

    PlayClickListener(AudioPlaybackFragment fragment) {
        audioFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (audioFragment.audioInterface == null)
            Logger.logError("Audio Interface is null.");
        else {
            // The toggle is queued before the refresh's state queries. An exception skips the
            // refresh and is printed, not rethrown, so a click never crashes the UI.
            try {
                audioFragment.audioInterface.toggleShuffleMode();
                audioFragment.refreshSections(true, false, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
