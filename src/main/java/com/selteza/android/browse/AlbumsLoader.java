/*
 * Loads the device's audio albums from MediaStore in pages of ten on a background thread and adds
 * one album entry per row to the shared results vector. Paging stops when a page returns fewer
 * than ten rows, when a query fails or gives no cursor, or when owner.isDisplayable(item) turns
 * false. A broadcast tagged with the item's parcel UUID follows every page, including a failed
 * one. When the loop ends, the item must implement PlayerController, and it receives the status
 * text and the row count taken from owner.countRows before paging began.
 */
package com.selteza.android.browse;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;

import com.selteza.android.constants.MediaConstants;
import com.selteza.android.helpers.ResultComparators;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.interfaces.PlayerController;
import com.selteza.android.structure.MediaObject;
import com.selteza.android.structure.MediaSource;

import java.util.Collections;
import java.util.Vector;

class AlbumsLoader extends Thread {

    final String projection[];
    /**
     * The caller shares this vector and can read entries as they arrive; Vector's methods are
     * synchronized, so each add here happens under its lock.
     */
    final Vector results;
    final ContentResolver resolver;
    final MediaObject item;
    final String selection, sortOrder;
    final String[] selectionArgs;
    final MediaStoreHelper owner;

    AlbumsLoader(final MediaStoreHelper owner, final MediaObject item, final ContentResolver resolver, String selection, String selectionArgs[], String sortOrder, final String[] projection, final Vector results) {
        this.owner=owner;
        this.item = item;
        this.resolver = resolver;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.sortOrder = sortOrder;
        this.projection = projection;
        this.results = results;
    }

    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        int viewPortCapacity = 10;
        String _error = MediaConstants.RESULT_DONE;
        boolean allLoaded = false;
        long offset = 0;
        final Intent intent = new Intent("Media_object_updated");
        intent.putExtra("ID", item.getParcelUuid());

        Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        // The rows are counted once, before paging, with the same filter, so the total later
        // passed to showError does not change as pages load.
        int totalAvailableItems = owner.countRows(resolver, selection, selectionArgs, sortOrder, projection, uri);
        // Load page by page until a short page arrives or the browse is no longer wanted
        while (!allLoaded && owner.isDisplayable(item)) {
            try {
                // The "limit" parameter carries the offset and the page size as "offset,count";
                // the third page, for example, asks for "20,10".
                Uri newURI = uri.buildUpon()
                        .appendQueryParameter("limit", offset + "," + viewPortCapacity)
                        .build();
                Cursor mediaList = null;
                try {
                    mediaList = resolver.query(newURI, projection, selection, selectionArgs, sortOrder);
                } catch (Exception e) {
                    Logger.logError("Exception ");
                    // The failure text replaces RESULT_DONE, and the null cursor below then ends
                    // the loop.
                    _error = e.toString();
                }
                if (mediaList != null) {
                    int count = mediaList.getCount();
                    for (int i = 0; i < count; i++) {
                        mediaList.moveToPosition(i);

                        MediaSource mediaFolder = new MediaSource(MediaConstants.MediaType.AUDIO, MediaConstants.ItemKind.ALBUM);

                        int albumIndex = mediaList.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
                        int albumKeyIndex = mediaList.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_KEY);
                        int albumArtIndex = mediaList.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM_ART);

                        String album = mediaList.getString(albumIndex);
                        String albumKey = mediaList.getString(albumKeyIndex);
                        String albumArtUri = mediaList.getString(albumArtIndex);

                        mediaFolder.setTitle(album);
                        mediaFolder.setUrl(albumKey);
                        mediaFolder.setThumbnailPath(albumArtUri);
                        // Sets the flag on the parent as soon as at least one album row has been
                        // read.
                        item.favorite = true;
                        // Albums reached from the source-level all-albums node lead to the
                        // source-level album node; any other parent leads to
                        // ROOT_MUSIC_ALL_ALBUMS_ALBUM.
                        if (item.getFlowPath() == MediaConstants.BrowseRoot.ROOT_SOURCE_MUSIC_ALL_ALBUMS) {
                            mediaFolder.setFlowPath(MediaConstants.BrowseRoot.ROOT_SOURCE_MUSIC_ALL_ALBUMS_ALBUM);
                        }
                        else
                            mediaFolder.setFlowPath(MediaConstants.BrowseRoot.ROOT_MUSIC_ALL_ALBUMS_ALBUM);

                        results.add(mediaFolder);

                    }

                    // A full page of ten may have more rows behind it, so the offset moves forward
                    // by ten; a shorter page, including an empty one, is the last.
                    if (count < 10)
                        allLoaded = true;
                    else
                        offset += 10;
                    mediaList.close();

                } else allLoaded = true;
                if (item.getFlowPath() == MediaConstants.BrowseRoot.ROOT_MUSIC_ALL_ALBUMS) {
                    // Sorts the whole vector built so far, not only the new page, so entries from
                    // earlier pages may change position after each page.
                    Collections.sort(results, ResultComparators.dateAsc);
                }

            } catch (Exception e) {
                // Any exception while reading a page, such as a missing column, records its text
                // and ends paging.
                _error = e.toString();
                allLoaded = true;
            }
            owner.context.sendBroadcast(intent);
        }
        ((PlayerController) item).showError(_error, totalAvailableItems);

    }

}
