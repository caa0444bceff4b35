/*
 * Runnable that, when run, makes the remote control fragment redraw its shuffle button.
 */
package com.selteza.android.mediaplayer.ui.fragments;

class ShuffleRefreshTask implements Runnable {

    final RemoteControlFragment fragment;

    ShuffleRefreshTask(RemoteControlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.updateShuffleButton();
    }
}
