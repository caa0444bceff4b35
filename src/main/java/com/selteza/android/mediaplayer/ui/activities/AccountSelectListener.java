package com.selteza.android.mediaplayer.ui.activities;

import android.accounts.Account;
import android.content.DialogInterface;

/**
 * {@link android.content.DialogInterface.OnClickListener} to react on a single account click.
 */
class AccountSelectListener implements DialogInterface.OnClickListener {
    /** The {@link MainActivity} from which this {@link DialogInterface.OnClickListener} was initialized. */
    final MainActivity activity;
    /** The {@link Account}s to select from. */
    final Account[] accounts;

    /**
     * {@link android.content.DialogInterface.OnClickListener} to react on a single account click.
     *
     * @param mainActivity The {@link MainActivity} from which this {@link DialogInterface.OnClickListener} was initialized.
     * @param googleAccounts The {@link Account}s to select from.
     */
    AccountSelectListener(final MainActivity mainActivity, final Account[] googleAccounts) {
        activity = mainActivity;
        accounts = googleAccounts;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // The index is also stored on the activity so SelectedAccountRunnable can use it later.
        activity.selectedAccountIndex = which;
        // The account is connected on a new thread, not on the UI thread that delivers the click.
        final Thread thread = new Thread(new AccountSelectRunnable(AccountSelectListener.this, which));
        thread.start();
    }
}
