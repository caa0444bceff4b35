package com.selteza.android.mediaplayer.ui.activities;

import android.content.DialogInterface;

import com.selteza.android.helpers.StoreManager;

/**
 * The {@link android.content.DialogInterface.OnClickListener} for the negative button that cancels the dialog.
 */
class DisplayDialogCancelListener implements DialogInterface.OnClickListener {
    /** The {@link DisplayDialogActivity} that uses this implementation of {@link android.content.DialogInterface.OnClickListener}. */
    final DisplayDialogActivity activity;

    /**
     * @param theActivity The {@link DisplayDialogActivity} that uses this implementation of {@link android.content.DialogInterface.OnClickListener}.
     */
    DisplayDialogCancelListener(final DisplayDialogActivity theActivity) {
        activity = theActivity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int whichButton) {
        /*
         * User clicked Cancel button
         */
        dialog.cancel();
        StoreManager.getInstance(activity.getApplicationContext()).release();
        activity.finish();
    }
}
