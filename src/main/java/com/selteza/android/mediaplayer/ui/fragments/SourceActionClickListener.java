/*
 * Passes a click on a source row's button to the SourcesFragment method that matches the action
 * stored in the clicked view's tag.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import android.view.View;

import com.selteza.android.mediaplayer.SourceListAdapter;

/**
 * Performs actions requested in source menu actions
 */
class SourceActionClickListener implements View.OnClickListener {

    final SourcesFragment sourcesFragment;

    /**
     * Create the listener.
     *
     * @param fragment parent fragment
     */
    SourceActionClickListener(SourcesFragment fragment) {
        sourcesFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // A view with no tag gives null, and the click then does nothing.
        SourceListAdapter.SourceActionTag action = (SourceListAdapter.SourceActionTag) v.getTag();
        if (action != null) {
            switch (action.action) {
                case BROWSE:
                    sourcesFragment.openSource(action);
                    break;
                case CONFIGURE:
                    // CONFIGURE goes through the scan request path and passes false as its second
                    // argument.
                    sourcesFragment.requestScan(action, false);
                    break;
                case RESCAN:
                    sourcesFragment.refreshSource(action);
                    break;
                case DELETE:
                    sourcesFragment.confirmDelete(action);
                    break;
                case ENABLE_OR_DISABLE:
                    sourcesFragment.toggleSource(action);
                    break;
                default:
                    // Actions without a case here are ignored.
                    break;
            }
        }
    }

}
