/*
 * Dialog click listener that deletes the file at the stored path and then, only if the deletion
 * succeeds, removes the file from the media store under the given media type, starts the default
 * scan and refreshes the whole browser fragment.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import android.content.DialogInterface;

import com.selteza.android.constants.MediaConstants;
import com.selteza.android.rmms.scan.ScanManager;

import java.io.File;

class DeleteFileClickListener implements DialogInterface.OnClickListener {

    final BrowserFragment fragment;
    final String path;
    final MediaConstants.MediaType mediaType;

    DeleteFileClickListener(BrowserFragment fragment, String path, MediaConstants.MediaType mediaType) {
        this.fragment = fragment;
        this.path = path;
        this.mediaType = mediaType;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which argument is not checked, so any dialog button that uses this listener triggers
        // the delete.
        if (new File( path).delete()) {
            BrowserFragment
                    .removeFromMediaStore(path, mediaType, fragment.getAppContext());
            ScanManager.getInstance(fragment.getAppContext()).startDefaultScan();
            fragment.refreshAll();
        }
    }
}
