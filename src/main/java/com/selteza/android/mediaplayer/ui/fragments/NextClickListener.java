/*
 * Skip-forward button handler: with a playback service present, it resets the timeline, clears
 * progressEnabled and asks the service for the next item; with none, it returns at once.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import android.view.View;

class NextClickListener implements View.OnClickListener {

    final RemoteControlFragment fragment;

    NextClickListener(RemoteControlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.playbackService == null) {
            return;
        }
        fragment.resetTimeline();
        fragment.progressEnabled = false;
        fragment.playbackService.next();
    }
}
