/*
 * On the dialog's button, starts playback of the stored media item through the playback service
 * under the browser fragment's observer id, then dismisses the dialog. Before playing, the browser
 * adapter is reloaded when it is an RmmsBrowseAdapter.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import android.content.DialogInterface;

import com.selteza.android.mediaplayer.ui.browse.RmmsBrowseAdapter;
import com.selteza.android.playbackservice.PlaybackService;
import com.selteza.android.structure.MediaItem;

class PlayItemDialogListener implements DialogInterface.OnClickListener {
    final BrowserFragment fragment;
    final PlaybackService service;
    final MediaItem item;

    PlayItemDialogListener(BrowserFragment fragment, PlaybackService service, MediaItem item) {
        this.fragment = fragment;
        this.service = service;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Adapters of any other type are left untouched.
        if ((fragment.browserAdapter instanceof RmmsBrowseAdapter)) {
            ((RmmsBrowseAdapter) fragment.browserAdapter).reload();
        }

        service.play(fragment.observerId, item);
        dialog.dismiss();
    }
}
