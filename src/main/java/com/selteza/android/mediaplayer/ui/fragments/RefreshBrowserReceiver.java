/*
 * A broadcast receiver that refreshes everything in the browser fragment on the
 * "com.selteza.android.refresh_browser_fragment" action and ignores every other action.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class RefreshBrowserReceiver extends BroadcastReceiver {
    final BrowserFragment fragment;

    RefreshBrowserReceiver(BrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The constant comes first, so a null action yields false instead of throwing.
        if ("com.selteza.android.refresh_browser_fragment".equals(intent.getAction())) {
            fragment.refreshAll();
        }
    }
}
