/*
 * A dialog button handler that only cancels its dialog, which also fires any cancel listener set
 * on it.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {
    final BrowserFragment fragment;

    DialogCancelListener(BrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
