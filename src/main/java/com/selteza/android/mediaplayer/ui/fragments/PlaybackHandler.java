package com.selteza.android.mediaplayer.ui.fragments;

import android.os.Handler;
import android.os.Message;

/** Handler that refreshes the playback screen when it gets a message */
final class PlaybackHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
        // The fragment is looked up when the message arrives. If no instance exists, the message
        // is dropped.
        AudioPlaybackFragment fragment = AudioPlaybackFragment.getInstance();
        if (fragment != null) {
            fragment.refreshSections(false, true, false);
        }
    }
}
