/*
 * Play/pause button handler that passes each click to the fragment's togglePlayPause, without a
 * service check of its own.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import android.view.View;

class PlayPauseClickListener implements View.OnClickListener {

    final RemoteControlFragment fragment;

    PlayPauseClickListener(RemoteControlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.togglePlayPause();
    }
}
