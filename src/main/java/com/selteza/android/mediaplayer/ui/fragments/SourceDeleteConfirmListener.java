package com.selteza.android.mediaplayer.ui.fragments;

import android.content.DialogInterface;

import com.selteza.android.mediaplayer.SourceListAdapter;

/**
 * Confirm button of the source removal dialog.
 */
class SourceDeleteConfirmListener implements DialogInterface.OnClickListener {

    final SourcesFragment sourcesFragment;
    final SourceListAdapter.SourceActionTag source;

    /**
     * Create the item.
     *
     * @param fragment parent fragment
     * @param source source associated with the request action
     */
    SourceDeleteConfirmListener(SourcesFragment fragment, SourceListAdapter.SourceActionTag source) {
        sourcesFragment = fragment;
        this.source = source;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Confirming calls stopSource with the tag captured when the dialog was built. The button
        // id is not consulted.
        sourcesFragment.stopSource(source);
    }


}
