/*
 * Runnable that, when run, starts a device search through DeviceManager.getInstance(false),
 * without touching the sources fragment it keeps.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import com.selteza.android.rmms.device.DeviceManager;

class SourcesRefreshTask implements Runnable {

    final SourcesFragment fragment;

    SourcesRefreshTask(SourcesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        DeviceManager.getInstance(false).startSearch();
    }
}
