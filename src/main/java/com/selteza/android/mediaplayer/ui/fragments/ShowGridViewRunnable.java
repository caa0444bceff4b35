/*
 * When run, switches the browser fragment to its GRID_OR_LIST_VIEW state through setDesiredView.
 */
package com.selteza.android.mediaplayer.ui.fragments;

class ShowGridViewRunnable implements Runnable {
    final BrowserFragment fragment;

    ShowGridViewRunnable(BrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.setDesiredView(BrowserFragment.ViewState.GRID_OR_LIST_VIEW);
    }
}
