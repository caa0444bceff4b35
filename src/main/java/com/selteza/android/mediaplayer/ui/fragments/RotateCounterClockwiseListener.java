/*
 * Rotate-left button handler: it asks the playback service to rotate the item by 270, which is a
 * quarter turn counter-clockwise, then reloads the media type icon at FIT scale. Without a
 * service, it does nothing.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import android.view.View;

import com.selteza.android.imagecache.ImageCacheManager;

class RotateCounterClockwiseListener implements View.OnClickListener {

    final RemoteControlFragment fragment;

    RotateCounterClockwiseListener(RemoteControlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Rotate counter-clockwise
        if (fragment.playbackService == null) {
            return;
        }
        fragment.playbackService.rotateItem(270);
        // The icon view may be missing; the rotation is still requested.
        if (fragment.mediaTypeIcon != null) {
            fragment.mediaTypeIcon.setMediaObject(fragment.mediaItem, ImageCacheManager.ScaleType.FIT,
                    false);
        }
    }
}
