package com.selteza.android.mediaplayer.ui.activities;

import android.content.DialogInterface;

/**
 * {@link android.content.DialogInterface.OnClickListener} that is called in the first run experience for music queues.
 */
class JukeboxChoiceListener implements DialogInterface.OnClickListener {
    /** The {@link com.selteza.android.mediaplayer.ui.activities.FirstRunMusicQueueDialog} this {@link android.content.DialogInterface.OnClickListener} listens to. */
    final FirstRunMusicQueueDialog dialog;

    /**
     * @param queueDialog The {@link FirstRunMusicQueueDialog} this {@link DialogInterface.OnClickListener} listens to.
     */
    JukeboxChoiceListener(final FirstRunMusicQueueDialog queueDialog) {
        dialog = queueDialog;
    }

    @Override
    public void onClick(final DialogInterface di, final int i) {

        // The choice listener is optional. Without one, tapping Jukebox only closes the dialog and
        // stores nothing.
        if(null != dialog.listener) {
            dialog.listener.onJukeboxSelected();
        }
    }
}
