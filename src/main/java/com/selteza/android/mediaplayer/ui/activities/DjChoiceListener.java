package com.selteza.android.mediaplayer.ui.activities;

import android.content.DialogInterface;

/**
 * Listener for first run DJ Queue experience.
 */
class DjChoiceListener implements DialogInterface.OnClickListener {
    /** The dialog this {@link android.content.DialogInterface.OnClickListener} listens to. */
    final FirstRunMusicQueueDialog dialog;

    /**
     * @param listenerDialog The dialog this {@link DialogInterface.OnClickListener} listens to.
     */
    DjChoiceListener(final FirstRunMusicQueueDialog listenerDialog) {
        dialog = listenerDialog;
    }

    @Override
    public void onClick(final DialogInterface di, final int i) {

        // Without a listener, tapping DJ only closes the dialog and stores nothing.
        if(null != dialog.listener) {
            dialog.listener.onDjSelected();
        }
    }
}
