package com.selteza.android.mediaplayer.ui.activities;

/**
 * {@link Runnable} that refreshes the current view.
 */
class RefreshRunnable implements Runnable {
    /** The {@link MainActivity} that is using this {@link Runnable}. */
    final MainActivity activity;

    /**
     * @param mainActivity The {@link MainActivity} that is using this {@link Runnable}.
     */
    RefreshRunnable(final MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void run() {
        // Refreshes on whatever thread runs this Runnable.
        activity.refreshCurrentView();
    }
}
