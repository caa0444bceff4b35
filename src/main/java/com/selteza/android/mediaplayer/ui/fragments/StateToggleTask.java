/*
 * Runnable that stores a visibility flag and a position when created and later passes them to the
 * fragment's updateTimeline, so both values are fixed at creation.
 */
package com.selteza.android.mediaplayer.ui.fragments;

class StateToggleTask implements Runnable {

    final RemoteControlFragment fragment;
    final boolean visible;
    final int position;

    StateToggleTask(RemoteControlFragment fragment, boolean visible, int position) {
        this.fragment = fragment;
        this.visible = visible;
        this.position = position;
    }

    @Override
    public void run() {
        fragment.updateTimeline(visible, position);
    }
}
