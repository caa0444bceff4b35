package com.selteza.android.mediaplayer.ui.activities;

import android.accounts.Account;

/**
 * {@link Runnable} that is called when an account has been selected to connect picasa with.
 */
class SelectedAccountRunnable implements Runnable {
    /** The {@link MainActivity} which uses this {@link com.selteza.android.mediaplayer.ui.activities.SelectedAccountRunnable}. */
    final MainActivity activity;
    /** The {@link Account}s to select from. */
    final Account[] accounts;

    /**
     * {@link Runnable} that is called when an account has been selected to connect picasa with.
     *
     * @param mainActivity The {@link MainActivity} which uses this {@link com.selteza.android.mediaplayer.ui.activities.SelectedAccountRunnable}.
     * @param theAccounts The {@link Account}s to select from.
     */
    SelectedAccountRunnable(final MainActivity mainActivity, final Account[] theAccounts) {
        activity = mainActivity;
        accounts = theAccounts;
    }

    @Override
    public void run() {
        // selectedAccountIndex must be set first. After this run it is reset to -1, so running
        // again before a new selection would index out of bounds.
        activity.onGotAccount(activity.picasaConnector.getAccountManager(),
                accounts[activity.selectedAccountIndex], false);
        activity.selectedAccountIndex = -1;
    }
}
