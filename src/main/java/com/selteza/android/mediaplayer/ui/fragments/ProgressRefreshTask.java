/*
 * Runnable that, when run, calls closeFragment on the remote control fragment.
 */
package com.selteza.android.mediaplayer.ui.fragments;

class ProgressRefreshTask implements Runnable {

    final RemoteControlFragment fragment;

    ProgressRefreshTask(RemoteControlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.closeFragment();
    }
}
