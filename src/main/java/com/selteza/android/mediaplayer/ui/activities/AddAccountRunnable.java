package com.selteza.android.mediaplayer.ui.activities;

import android.content.Intent;

/**
 * {@link Runnable} which is called whenever a new account should be added.
 */
class AddAccountRunnable implements Runnable {
    /** The {@link MainActivity} which is needed to start the activity. */
    final MainActivity activity;

    /**
     * {@link Runnable} which is called whenever a new account should be added.
     *
     * @param mainActivity The {@link MainActivity} which is needed to start the activity.
     */
    AddAccountRunnable(final MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void run() {
        // A null intent means there is nothing to launch. Result code 1 identifies this request in
        // the activity result.
        final Intent intent = activity.picasaConnector.getAddAccountIntent();
        if (intent != null)
            activity.startActivityForResult(intent, 1);
    }
}
