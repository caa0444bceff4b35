package com.selteza.android.mediaplayer.ui.fragments;

import android.view.View;

/**
 * handle button click that shows or hides the active playlist
 */
class ShuffleToggleClickListener implements View.OnClickListener {

    final AudioPlaybackFragment audioFragment;

    /** Create the listener */
    ShuffleToggleClickListener(AudioPlaybackFragment fragment) {
        audioFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // This flips playlist visibility, not shuffle. refreshLayout must follow so the view
        // matches the new flag.
        audioFragment.playlistShown = !audioFragment.playlistShown;
        audioFragment.refreshLayout();
    }

}
