/*
 * Shuffle button handler: with a playback service present, it toggles the service's shuffle mode
 * and then redraws the shuffle button to match; otherwise it ignores the click.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import android.view.View;

class ShuffleClickListener implements View.OnClickListener {

    final RemoteControlFragment fragment;

    ShuffleClickListener(RemoteControlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.playbackService == null) {
            return;
        }
        fragment.playbackService.toggleShuffleMode();
        fragment.updateShuffleButton();
    }
}
