/*
 * Runnable that captures a visibility flag when created and, when run, passes it to the remote
 * control fragment's updateControlsVisibility.
 */
package com.selteza.android.mediaplayer.ui.fragments;

class VisibilityToggleTask implements Runnable {

    final RemoteControlFragment fragment;
    final boolean visible;

    VisibilityToggleTask(RemoteControlFragment fragment, boolean visible) {
        this.fragment = fragment;
        this.visible = visible;
    }

    @Override
    public void run() {
        fragment.updateControlsVisibility(visible);
    }
}
