/*
 * A database task callback with no result value; reaching onResult makes the browser fragment
 * refresh its content.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import com.selteza.android.rmms.database.BaseDbTask;

class RefreshResultCallback extends BaseDbTask<Void> {
    final BrowserFragment fragment;

    RefreshResultCallback(BrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(Void result) {
        fragment.refreshContent();
    }
}
