/*
 * When run, switches the browser fragment to its NO_MEDIA_VIEW state through setDesiredView.
 */
package com.selteza.android.mediaplayer.ui.fragments;

class ShowNoMediaRunnable implements Runnable {
    final BrowserFragment fragment;

    ShowNoMediaRunnable(BrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.setDesiredView(BrowserFragment.ViewState.NO_MEDIA_VIEW);
    }
}
