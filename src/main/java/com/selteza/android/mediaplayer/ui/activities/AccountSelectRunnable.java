package com.selteza.android.mediaplayer.ui.activities;

/**
 * {@link Runnable} that connects picasa with the account selected in an {@link AccountSelectListener}.
 */
class AccountSelectRunnable implements Runnable {
    /** The original listener from which this {@link Runnable} is called. */
    final AccountSelectListener listener;
    /** The index which has been selected. */
    final int which;

    /**
     * @param theListener The original listener from which this {@link Runnable} is called.
     * @param selectedIndex The index which has been selected.
     */
    AccountSelectRunnable(final AccountSelectListener theListener,
                          final int selectedIndex) {
        listener = theListener;
        which = selectedIndex;
    }

    @Override
    public void run() {
        // which must be a valid index into accounts, or an ArrayIndexOutOfBoundsException is
        // thrown.
        listener.activity.onGotAccount(listener.activity.picasaConnector.getAccountManager(),
                listener.accounts[which], false);
    }
}
