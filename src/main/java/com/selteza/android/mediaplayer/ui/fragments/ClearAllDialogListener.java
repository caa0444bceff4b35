/*
 * On confirming the dialog, deletes every playlist key in the application's devices map and
 * removes each mapped entry from the browser root's sub-items. It then clears the map and asks the
 * activity to refresh its UI.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import android.content.DialogInterface;

import com.selteza.android.mediaplayer.AviaTheApp;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.structure.storage.PlaylistBase;

import java.util.concurrent.ConcurrentHashMap;

class ClearAllDialogListener implements DialogInterface.OnClickListener {
    final BrowserFragment fragment;
    ClearAllDialogListener(BrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        AviaTheApp avia = AviaTheApp.getInstance();
        for (PlaylistBase key : avia.getDevicesMap().keySet()) {
            key.delete();
            // The lookup reads the same map being iterated, so it must stay populated until the
            // loop ends.
            fragment.root.getSubItems().remove(avia.getDevicesMap().get(key));
        }
        // Cleared only after the loop, since the loop still reads values from the map.
        avia.setDevicesMap((ConcurrentHashMap) null);
        // The refresh is skipped when the fragment is detached and has no activity.
        if ((MainActivity) fragment.getActivity() != null){
            ((MainActivity) fragment.getActivity()).postUiRefresh();
        }
        dialog.dismiss();
    }
}
