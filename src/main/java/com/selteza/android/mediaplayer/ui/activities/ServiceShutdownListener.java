package com.selteza.android.mediaplayer.ui.activities;

import android.content.DialogInterface;

import com.selteza.android.logging.Logger;

/**
 * {@link android.content.DialogInterface.OnClickListener} that is called when quitting the services.
 */
class ServiceShutdownListener implements DialogInterface.OnClickListener {
    /** The {@link MainActivity} for this {@link DialogInterface.OnClickListener}. */
    final MainActivity activity;

    /**
     * @param mainActivity The {@link MainActivity} for this {@link DialogInterface.OnClickListener}.
     */
    ServiceShutdownListener(final MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // With no playback manager the shutdown is skipped. Any exception from shutdown is logged
        // and swallowed, so the activity always finishes.
        if (activity.getPlaybackManager() != null) {
            try {
                activity.getPlaybackManager().shutdown();
            } catch (Exception e) {
                Logger.logError(" >>Service Error");
            }
        }

        activity.finish();
    }
}
