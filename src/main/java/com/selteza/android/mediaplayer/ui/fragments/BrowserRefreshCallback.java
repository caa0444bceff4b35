/*
 * Database task callback that asks the browser fragment to refresh its content once the task's
 * Void result arrives.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import com.selteza.android.rmms.database.BaseDbTask;

class BrowserRefreshCallback extends BaseDbTask<Void> {

    final BrowserFragment fragment;

    BrowserRefreshCallback(BrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(Void aVoid) {
        fragment.refreshContent();
    }
}
