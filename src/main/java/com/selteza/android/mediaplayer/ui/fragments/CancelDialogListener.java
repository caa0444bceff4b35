/*
 * Dialog click listener that keeps a browser fragment reference, but its click handler takes no
 * action for any button.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {

    final BrowserFragment fragment;

    CancelDialogListener(BrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
