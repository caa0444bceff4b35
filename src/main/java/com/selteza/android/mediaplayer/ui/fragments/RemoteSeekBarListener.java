/*
 * Links the seek bar to playback. Each progress change updates the fragment's timeline and records
 * the value. While the user drags, suppressTimeUpdate blocks the seeks for the positions in
 * between, and releasing the thumb seeks the service to the last recorded position.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import android.widget.SeekBar;

class RemoteSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final RemoteControlFragment fragment;
    /**
     * Last progress seen, which onStopTrackingTouch uses as the final seek target.
     */
    private int progress;

    RemoteSeekBarListener(RemoteControlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.progress = progress;
        fragment.updateTimeline(true, this.progress);
        if (fromUser && !fragment.suppressTimeUpdate && fragment.playbackService != null) {
            // seek to new position
            fragment.playbackService.seekTo(this.progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        fragment.suppressTimeUpdate = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        fragment.suppressTimeUpdate = false;
        if (fragment.playbackService != null) {
            fragment.progressEnabled = false;
            fragment.playbackService.seekTo(this.progress);
        }
    }
}
