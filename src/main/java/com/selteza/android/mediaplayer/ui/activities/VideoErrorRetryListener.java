package com.selteza.android.mediaplayer.ui.activities;

import android.content.DialogInterface;

/**
 * {@link android.content.DialogInterface.OnClickListener} that reacts on retry button.
 */
class VideoErrorRetryListener implements DialogInterface.OnClickListener {
    /** The {@link VideoErrorHandlingDialogFragment} that uses this {@link android.content.DialogInterface.OnClickListener}. */
    final VideoErrorHandlingDialogFragment fragment;

    /**
     * @param videoErrorFragment The {@link VideoErrorHandlingDialogFragment} to which this {@link DialogInterface.OnClickListener} belongs to.
     */
    VideoErrorRetryListener(final VideoErrorHandlingDialogFragment videoErrorFragment) {
        fragment = videoErrorFragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        // Forwards the retry button to the fragment's errorListener. That listener must be set
        // before the dialog is shown, since it is not null-checked here.
        fragment.errorListener.onCancelChosen();
    }
}
