/*
 * Receives pages of album entries from PicasaSource. Each page adds its size to loadedCount, calls
 * source.reloadAlbum for every album in it until shouldStop turns true, and then broadcasts
 * intent. On completion it broadcasts again and passes the running total to target's showError, so
 * target must implement PlayerController.
 */
package com.selteza.android.browse;

import android.content.Intent;

import com.google.api.services.picasa.model.AlbumEntry;
import com.selteza.android.constants.MediaConstants;
import com.selteza.android.mediaplayer.interfaces.PlayerController;
import com.selteza.android.structure.MediaObject;

import java.util.List;

class AlbumCountCallback implements PicasaSource.Listener<AlbumEntry> {
    final PicasaSource source;
    final MediaConstants.MediaType type;
    final MediaObject target;
    final Intent intent;
    int loadedCount;

    AlbumCountCallback(PicasaSource source, MediaConstants.MediaType type, MediaObject target, Intent intent) {
        this.source = source;
        this.type = type;
        this.target = target;
        this.intent = intent;
        this.loadedCount = 0;
    }

    @Override
    public void onComplete() {
        source.context.sendBroadcast(intent);
        ((PlayerController) target).showError(MediaConstants.RESULT_CODE, loadedCount);
    }

    @Override
    public void onPage(List<AlbumEntry> albums) {
        int count = albums.size();
        // The whole page size is added before the loop. Albums skipped once shouldStop returns
        // true still count toward the total.
        loadedCount += count;
        for (int i = 0; i < count && !source.shouldStop(); i++) {
            String albumId = albums.get(i).albumid;
            source.reloadAlbum(albumId, type, target);
        }
        source.context.sendBroadcast(intent);
    }

    @Override
    public void onError() {
    }
}
