/*
 * Second step after FolderLoadCallback: once the thumbnail update finishes, it reaches the browser
 * fragment through its parent callback and refreshes its content.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import com.selteza.android.rmms.database.BaseDbTask;

/*package*/
class FolderRefreshCallback extends BaseDbTask<Void> {

    final FolderLoadCallback parent;

    FolderRefreshCallback(FolderLoadCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(Void result) {
        parent.fragment.refreshContent();
    }
}
