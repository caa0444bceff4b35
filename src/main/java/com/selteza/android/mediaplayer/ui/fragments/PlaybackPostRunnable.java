/*
 * Sends one empty message to the fragment's static uiHandler, so the refresh runs on that
 * handler's thread rather than the caller's.
 */
package com.selteza.android.mediaplayer.ui.fragments;

/**
 * sends a refresh message to the playback handler
 */
class PlaybackPostRunnable implements Runnable {

    final AudioPlaybackFragment audioFragment;

    PlaybackPostRunnable(AudioPlaybackFragment fragment) {
        audioFragment = fragment;
    }

    @Override
    public void run() {
        AudioPlaybackFragment.uiHandler.sendMessage(AudioPlaybackFragment.uiHandler.obtainMessage());
    }
}
