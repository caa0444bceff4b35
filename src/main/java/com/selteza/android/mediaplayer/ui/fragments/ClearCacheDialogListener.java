/*
 * On the dialog's button, drops the application's cached devices map, empties the browser adapter,
 * then cancels the dialog.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import android.content.DialogInterface;

import com.selteza.android.mediaplayer.AviaTheApp;

import java.util.concurrent.ConcurrentHashMap;

class ClearCacheDialogListener implements DialogInterface.OnClickListener {
    final BrowserFragment fragment;
    ClearCacheDialogListener(BrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        AviaTheApp.getInstance().setDevicesMap((ConcurrentHashMap) null);
        fragment.browserAdapter.clear();
        // cancel rather than dismiss, so any cancel listener on the dialog also runs.
        dialog.cancel();
    }
}
