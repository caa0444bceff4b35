package com.selteza.android.mediaplayer.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Rebuilds the settings page when a purchase is made or refunded, so the "Go Pro" entry and the
 * gated settings show the new state.
 */
class PurchaseReceiver extends BroadcastReceiver {
    final PrefsPage1 page;

    PurchaseReceiver(PrefsPage1 page) {
        this.page = page;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent restart = page.getIntent();
        page.finish();
        page.startActivity(restart);
    }
}
