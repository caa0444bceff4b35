package com.selteza.android.mediaplayer.ui.fragments;

import android.widget.SeekBar;

import com.selteza.android.logging.Logger;

/**
 * seek in progress that avoids messing with the seekbar as it
 * moves automatically
 */
class ProgressSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final AudioPlaybackFragment audioFragment;

    ProgressSeekBarListener(AudioPlaybackFragment fragment) {
        audioFragment = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (audioFragment.audioInterface == null)
            Logger.logError("Audio Interface is null.");
        else if (fromUser) {
            // progress goes straight to seekTo, so the bar's max must use the same unit as the
            // player position.
            try {
                // seek, then update the UI
                audioFragment.audioInterface.seekTo(progress);
                audioFragment.refreshSections(false, true, true);
            } catch (Exception exc) {
                Logger.logError(" >>Service Error");
            }
        }
    }

    /**
     * Notification that the user has started a touch gesture.
     *
     * @param seekBar The SeekBar in which the touch gesture began
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {


    }

    /**
     * Notification that the user has finished a touch gesture (overrides Seekbar Method)
     *
     * @param seekBar The SeekBar in which the touch gesture began
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // One more refresh after the touch ends shows where the drag stopped.
        audioFragment.refreshSections(false, true, true);
    }

}
