package com.selteza.android.mediaplayer.ui.activities;

import android.content.DialogInterface;

/**
 * {@link android.content.DialogInterface.OnClickListener} that is called when the exit dialog is tapped.
 */
class ExitDialogListener implements DialogInterface.OnClickListener {
    /** The {@link MainActivity} for this {@link DialogInterface.OnClickListener}. */
    final MainActivity activity;

    /**
     * @param mainActivity The {@link MainActivity} for this {@link DialogInterface.OnClickListener}.
     */
    ExitDialogListener(final MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Only finishes the activity. Unlike ServiceShutdownListener, it does not shut down the
        // playback manager.
        activity.finish();
    }
}
