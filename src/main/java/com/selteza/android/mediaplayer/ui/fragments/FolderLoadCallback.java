/*
 * First step of a two-step database chain: when a path result arrives, it asks the database to
 * mark that path's thumbnail as overridden on the background scheduler, and a
 * FolderRefreshCallback then refreshes the fragment.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import com.selteza.android.rmms.database.BaseDbTask;
import com.selteza.android.rmms.database.MediaDatabase;
import com.selteza.android.rmms.type.CommandScheduler;

class FolderLoadCallback extends BaseDbTask<String> {

    final BrowserFragment fragment;
    final MediaDatabase loader;

    FolderLoadCallback(BrowserFragment fragment, MediaDatabase loader) {
        this.fragment = fragment;
        this.loader = loader;
    }

    @Override
    public void onResult(String deletePath) {
        loader.markThumbnailOverridden(deletePath,
                new FolderRefreshCallback(this), CommandScheduler.BACKGROUND);
    }
}
