/*
 * When run, switches the browser fragment to its WAITING_FOR_FIRST_ITEMS_VIEW state through
 * setDesiredView.
 */
package com.selteza.android.mediaplayer.ui.fragments;

class ShowWaitingViewRunnable implements Runnable {
    final BrowserFragment fragment;

    ShowWaitingViewRunnable(BrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.setDesiredView(BrowserFragment.ViewState.WAITING_FOR_FIRST_ITEMS_VIEW);
    }
}
