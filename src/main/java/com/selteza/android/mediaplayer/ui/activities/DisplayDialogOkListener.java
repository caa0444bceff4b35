package com.selteza.android.mediaplayer.ui.activities;

import android.content.DialogInterface;

import com.selteza.android.helpers.StoreManager;

/**
 * The {@link android.content.DialogInterface.OnClickListener} for the positive button that displays the purchase screen.
 */
class DisplayDialogOkListener implements DialogInterface.OnClickListener {
    /** The {@link DisplayDialogActivity} that uses this implementation of {@link android.content.DialogInterface.OnClickListener}. */
    final DisplayDialogActivity activity;

    /**
     * @param theActivity The {@link DisplayDialogActivity} that uses this implementation of {@link android.content.DialogInterface.OnClickListener}.
     */
    DisplayDialogOkListener(final DisplayDialogActivity theActivity) {
        activity = theActivity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int whichButton) {

        final StoreManager manager = StoreManager.getInstance(activity.getApplicationContext());
        // If the purchase cannot be started, the activity closes. When startPurchase returns true,
        // the activity stays open.
        if (manager.startPurchase(activity) == false) {
            activity.finish();
        }
    }
}
