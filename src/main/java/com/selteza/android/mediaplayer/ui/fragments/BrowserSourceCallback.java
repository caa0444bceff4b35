/*
 * Forwards the name confirmed in a NameDialog, with the playlist action fixed at construction, to
 * the hosting MainActivity's edit handler; cancelling does nothing.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import com.selteza.android.constants.MediaConstants.PlaylistAction;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.helpers.NameDialog;

class BrowserSourceCallback implements NameDialog.Listener {
    final BrowserFragment fragment;
    final PlaylistAction source;
    BrowserSourceCallback(BrowserFragment fragment, PlaylistAction source) {
        this.fragment = fragment;
        this.source = source;
    }
    @Override
    public void onConfirmed(String name) {
        ((MainActivity) fragment.getActivity()).handleEditAction(source, name);
    }
    @Override
    public void onCancelled() { }
}
