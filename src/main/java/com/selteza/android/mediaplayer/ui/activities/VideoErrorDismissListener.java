package com.selteza.android.mediaplayer.ui.activities;

import android.content.DialogInterface;

/**
 * {@link android.content.DialogInterface.OnClickListener} that reacts on dismiss button.
 */
class VideoErrorDismissListener implements DialogInterface.OnClickListener {
    /** The {@link VideoErrorHandlingDialogFragment} that uses this {@link android.content.DialogInterface.OnClickListener}. */
    final VideoErrorHandlingDialogFragment fragment;

    /**
     * @param videoErrorFragment The {@link VideoErrorHandlingDialogFragment} to which this {@link DialogInterface.OnClickListener} belongs to.
     */
    VideoErrorDismissListener(final VideoErrorHandlingDialogFragment videoErrorFragment) {
        fragment = videoErrorFragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        // Forwards the dismiss button to the fragment's errorListener. It must be non-null by the
        // time the button is tapped.
        fragment.errorListener.onNextChosen();
    }
}
