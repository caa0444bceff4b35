/*
 * Runnable that asks the shared device manager to refresh; the app's connectivity listener posts
 * one to the main looper for each network change.
 */
package com.selteza.android.mediaplayer;

import com.selteza.android.rmms.device.DeviceManager;

class DeviceRefreshTask implements Runnable {
    final AviaTheApp.ConnectivityListener connectivityListener;

    DeviceRefreshTask(AviaTheApp.ConnectivityListener connectivityListener) {
        this.connectivityListener = connectivityListener;
    }

    @Override
    public void run() {
        DeviceManager.getInstance(false).refresh();
    }
}
