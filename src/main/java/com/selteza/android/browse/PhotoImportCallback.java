/*
 * Handles pages of photo entries. Entries whose MIME type contains "image" become media items
 * through source.createMediaItem, are enqueued with BrowsingManager under target's parcel UUID,
 * are appended to collected, and mark target selectable. intent is broadcast after each page and
 * again on completion, and errors are ignored.
 */
package com.selteza.android.browse;

import android.content.Intent;

import com.google.api.services.picasa.model.PhotoEntry;
import com.selteza.android.browsing.BrowsingManager;
import com.selteza.android.constants.MediaConstants;
import com.selteza.android.structure.MediaItem;
import com.selteza.android.structure.MediaObject;

import java.util.List;
import java.util.Vector;

class PhotoImportCallback implements PicasaSource.Listener<PhotoEntry> {
    final PicasaSource source;
    final MediaConstants.MediaType type;
    final MediaObject target;
    final Vector collected;
    final Intent intent;

    PhotoImportCallback(PicasaSource source, MediaConstants.MediaType type, MediaObject target, Vector collected, Intent intent) {
        this.source = source;
        this.type = type;
        this.target = target;
        this.collected = collected;
        this.intent = intent;
    }

    @Override
    public void onComplete() {
        source.context.sendBroadcast(intent);
    }

    @Override
    public void onPage(List<PhotoEntry> photos) {
        int count = photos.size();
        for (int i = 0; i < count && !source.shouldStop(); i++) {
            PhotoEntry photo = photos.get(i);
            // Any MIME type containing "image" passes, so "image/jpeg" and "image/png" are kept
            // and "video/mp4" is skipped. VideoImportCallback takes exactly the complement.
            if (photo.getMimeType().contains("image")) {
                MediaItem item = source.createMediaItem(photo, type, null);
                BrowsingManager.enqueue(target.getParcelUuid(), item);
                collected.add(item);
                target.selectable = true;
            }
        }
        source.context.sendBroadcast(intent);
    }

    @Override
    public void onError() {
    }
}
