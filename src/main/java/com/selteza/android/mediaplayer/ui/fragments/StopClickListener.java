package com.selteza.android.mediaplayer.ui.fragments;

import android.view.View;

import com.selteza.android.logging.Logger;

/**
 * The repeat button: cycles the repeat mode
 */
class StopClickListener implements View.OnClickListener {
    final AudioPlaybackFragment audioFragment;

    StopClickListener(AudioPlaybackFragment fragment) {
        audioFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (audioFragment.audioInterface == null)
            Logger.logError("Audio Interface is null.");
        else {
            // The cycle is queued before the refresh's state queries, and here the first flag is
            // false. Exceptions are printed and swallowed.
            try {
                audioFragment.audioInterface.cycleRepeatMode();
                audioFragment.refreshSections(false, false, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


}
