/*
 * Runnable that, when run, makes the remote control fragment refresh its play/pause button.
 */
package com.selteza.android.mediaplayer.ui.fragments;

class VisibilityRefreshTask implements Runnable {

    final RemoteControlFragment fragment;

    VisibilityRefreshTask(RemoteControlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.updatePlayPauseButton();
    }
}
