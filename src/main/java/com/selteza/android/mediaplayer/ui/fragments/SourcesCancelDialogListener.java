package com.selteza.android.mediaplayer.ui.fragments;

import android.content.DialogInterface;

/**
 * Button for simple cancel dialogs.
 */
class SourcesCancelDialogListener implements DialogInterface.OnClickListener {

    final SourcesFragment sourcesFragment;

    /**
     * Create the item.
     *
     * @param fragment parent fragment
     */
    SourcesCancelDialogListener(SourcesFragment fragment) {
        sourcesFragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // cancel() rather than dismiss(), so any cancel listener on the dialog also fires.
        dialog.cancel();
    }

}
