/*
 * Runnable that, when run, makes the remote control fragment redraw its repeat button.
 */
package com.selteza.android.mediaplayer.ui.fragments;

class StateRefreshTask implements Runnable {

    final RemoteControlFragment fragment;

    StateRefreshTask(RemoteControlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.updateRepeatButton();

    }
}
