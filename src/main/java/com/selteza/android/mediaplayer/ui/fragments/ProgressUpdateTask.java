/*
 * Runnable that captures two ints when created and later passes them unchanged to the fragment's
 * setViewVisibility, so the values are fixed at creation time.
 */
package com.selteza.android.mediaplayer.ui.fragments;

class ProgressUpdateTask implements Runnable {

    final RemoteControlFragment fragment;
    final int startPosition;
    final int endPosition;

    ProgressUpdateTask(RemoteControlFragment fragment, int startPosition, int endPosition) {
        this.fragment = fragment;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
    }

    @Override
    public void run() {
        fragment.setViewVisibility(startPosition, endPosition);
    }
}
