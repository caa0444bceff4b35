/*
 * Does the same job as PhotoImportCallback, but for non-image entries. Each entry whose MIME type
 * lacks "image" becomes a media item. The item is enqueued on the video playback controller under
 * target's parcel UUID, appended to collected, and marks target playable. intent is broadcast
 * after each page and on completion, and errors are ignored.
 */
package com.selteza.android.browse;

import android.content.Intent;

import com.google.api.services.picasa.model.PhotoEntry;
import com.selteza.android.constants.MediaConstants;
import com.selteza.android.playback.PlaybackManager;
import com.selteza.android.structure.MediaItem;
import com.selteza.android.structure.MediaObject;

import java.util.List;
import java.util.Vector;

class VideoImportCallback implements PicasaSource.Listener<PhotoEntry> {
    final PicasaSource source;
    final MediaConstants.MediaType type;
    final MediaObject target;
    final Vector collected;
    final Intent intent;

    VideoImportCallback(PicasaSource source, MediaConstants.MediaType type, MediaObject target, Vector collected, Intent intent) {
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
            // Everything not containing "image" is taken, including entries with other or unusual
            // MIME types, not only video ones.
            if (!photo.getMimeType().contains("image")) {
                MediaItem item = source.createMediaItem(photo, type, null);
                // The controller is looked up again for every kept item rather than once per page.
                PlaybackManager.PlaybackController playbackStore = PlaybackManager.getInstance(source.context).video();
                playbackStore.enqueue(item, target.getParcelUuid());
                collected.add(item);
                target.playable = true;
            }
        }
        source.context.sendBroadcast(intent);
    }

    @Override
    public void onError() {
    }
}
