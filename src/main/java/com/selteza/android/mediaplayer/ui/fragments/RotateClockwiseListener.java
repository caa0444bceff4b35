/*
 * Rotate-right button handler: it asks the playback service to rotate the item by 90, then reloads
 * the fragment's media type icon with the same item at FIT scale. Without a service, it does
 * nothing.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import android.view.View;

import com.selteza.android.imagecache.ImageCacheManager;

class RotateClockwiseListener implements View.OnClickListener {

    final RemoteControlFragment fragment;

    RotateClockwiseListener(RemoteControlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Rotate clockwise
        if (fragment.playbackService == null) {
            return;
        }
        fragment.playbackService.rotateItem(90);
        // The icon view may be missing; the rotation is still requested.
        if (fragment.mediaTypeIcon != null) {
            fragment.mediaTypeIcon.setMediaObject(fragment.mediaItem, ImageCacheManager.ScaleType.FIT,
                    false);
        }
    }
}
