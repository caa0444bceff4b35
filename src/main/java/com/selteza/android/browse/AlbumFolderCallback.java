/*
 * Turns album listings from PicasaSource into folder entries under one browse root. onPage builds
 * the folders into the shared collected vector and flags target; onComplete reports the total.
 * Only count carries state between pages. onError itself neither broadcasts nor reports.
 */
package com.selteza.android.browse;

import android.content.Intent;

import com.google.api.services.picasa.model.AlbumEntry;
import com.selteza.android.constants.MediaConstants;
import com.selteza.android.constants.MediaConstants.ItemKind;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.mediaplayer.interfaces.PlayerController;
import com.selteza.android.structure.MediaObject;
import com.selteza.android.structure.PicasaFolderSource;

import java.util.List;
import java.util.Vector;

/**
 * Builds one PicasaFolderSource per album entry and adds it to collected, broadcasting intent after
 * every folder rather than once per page. count totals album entries across pages and is reported
 * through showError on completion, so target must implement PlayerController.
 */
class AlbumFolderCallback implements PicasaSource.Listener<AlbumEntry> {
    final PicasaSource source;
    final MediaConstants.MediaType type;
    final MediaConstants.BrowseRoot root;
    final MediaObject target;
    final Vector collected;
    final Intent intent;
    int count;

    AlbumFolderCallback(PicasaSource source, MediaConstants.MediaType type,
                        MediaConstants.BrowseRoot root, MediaObject target,
                        Vector collected, Intent intent) {
        this.source = source;
        this.type = type;
        this.root = root;
        this.target = target;
        this.collected = collected;
        this.intent = intent;
        this.count = 0;
    }

    @Override
    public void onComplete() {
        source.context.sendBroadcast(intent);
        ((PlayerController) target).showError(MediaConstants.RESULT_CODE, count);
    }

    @Override
    public void onPage(List<AlbumEntry> albums) {
        // count includes the entire page, even entries left unbuilt after shouldStop breaks the
        // loop. For example, a page of 5 stopped after 2 folders still adds 5.
        count += albums.size();
        for (AlbumEntry album : albums) {
            if (source.shouldStop()) {
                break;
            }
            PicasaFolderSource folder = new PicasaFolderSource(type, ItemKind.FOLDER);
            folder.setTitle(album.title);
            // The album id is stored in the folder's account name, and
            // PicasaMediaSource.refreshItem reads it back there to request that album's photos.
            folder.setAccountName(album.albumid);
            folder.setFlowPath(root);

            // Any type other than PICTURE marks target playable rather than selectable, and the
            // flag is set again for every folder built.
            if (type.equals(MediaType.PICTURE)) {
                target.selectable = true;
            } else {
                target.playable = true;
            }

            collected.add(folder);
            source.context.sendBroadcast(intent);
        }
    }

    @Override
    public void onError() {
    }
}
