/*
 * Skip-back button handler: with a playback service present, it resets the timeline, clears
 * progressEnabled and asks the service for the previous item; with none, it returns.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import android.view.View;

class PreviousClickListener implements View.OnClickListener {

    final RemoteControlFragment fragment;

    PreviousClickListener(RemoteControlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.playbackService == null) {
            return;
        }
        fragment.resetTimeline();
        fragment.progressEnabled = false;
        fragment.playbackService.previous();
    }
}
