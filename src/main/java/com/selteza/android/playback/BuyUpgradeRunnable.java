package com.selteza.android.playback;

import android.app.Activity;

import com.selteza.android.helpers.StoreManager;

/**
 * Runs on the main screen's UI thread (VideoService.buyUpgrade2): starts the store's purchase
 * flow there.
 */
class BuyUpgradeRunnable implements Runnable {
    final VideoService.PlaybackBinder binder;
    final Activity caller;

    BuyUpgradeRunnable(VideoService.PlaybackBinder binder, Activity caller) {
        this.binder = binder;
        this.caller = caller;
    }

    @Override
    public void run() {
        StoreManager.getInstance(caller).startPurchase(caller);
    }
}
