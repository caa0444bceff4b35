/*
 * Rotates the current image counter-clockwise and reloads it into the page that shows it. Any
 * pending load on that page is cancelled, the photo view is rebound to the current item fitted to
 * the view, and the page holder is set again as its load listener.
 */
package com.selteza.android.mediaplayer;

import android.os.SystemClock;
import android.view.View;

import com.selteza.android.imagecache.ImageCacheManager;
import com.selteza.android.structure.MediaItem;

class RotateLeftClickListener implements View.OnClickListener {
    final ImagePlayer player;

    RotateLeftClickListener(ImagePlayer imageplayer) {
        player = imageplayer;
    }

    @Override
    public void onClick(View v) {
        player.lastTouchTime = SystemClock.elapsedRealtime();
        player.rotateCounterClockwise();
        MediaItem mediaitem = player.playlist.getCurrentItem();
        // With no adapter, no holder for currentPosition or no current item, only the rotation
        // happens and focus does not move.
        if (player.pageAdapter != null) {
            ImagePlayer.PageHolder pageholder = player.pageAdapter.getHolder(player.currentPosition);
            if (pageholder != null && mediaitem != null) {
                if (pageholder.loadTask != null) {
                    // Once cancelled, a late result for this task is cleared instead of being
                    // drawn over the rotated image.
                    pageholder.loadTask.setCancelled(true);
                    pageholder.loadTask = null;
                }
                pageholder.photoView.setMediaObject(mediaitem, ImageCacheManager.ScaleType.FIT, true);
                pageholder.photoView.invalidate();
                pageholder.photoView.setImageLoadedListener(pageholder);
                player.rotateLeftButton.requestFocusFromTouch();
            }
        }
    }
}
