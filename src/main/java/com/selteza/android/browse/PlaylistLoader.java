/*
 * Loads the members of one audio playlist from MediaStore in pages of ten on a background thread,
 * in play order. The playlist id comes from the parent's getIndex2(), with the parent read as a
 * MediaSource. Each row becomes an audio item, which is added to the shared results vector and
 * queued with BrowsingManager under the parent's parcel UUID. After each page a broadcast carries
 * the parent's UUID together with the page's offset and size. When paging ends, the parent, as a
 * PlayerController, receives the status and the row count counted before paging.
 */
package com.selteza.android.browse;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;

import com.selteza.android.browsing.BrowsingManager;
import com.selteza.android.constants.MediaConstants;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.interfaces.PlayerController;
import com.selteza.android.structure.MediaItemUSBAudio;
import com.selteza.android.structure.MediaObject;
import com.selteza.android.structure.MediaSource;

import java.util.Vector;

class PlaylistLoader extends Thread {

    final Vector results;
    final ContentResolver resolver;
    final MediaObject item;
    final MediaStoreHelper owner;

    PlaylistLoader(final MediaStoreHelper owner, final MediaObject item, final ContentResolver resolver, final Vector results) {
        this.owner=owner;
        this.item = item;
        this.resolver = resolver;
        this.results = results;
    }

    public void run() {

        int viewPortCapacity = 10;
        // Plain column names with no DISTINCT, so every member row yields one item.
        String projections[] = new String[]{
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST,
                "strftime(\"%H-%M-%S\", (" + MediaStore.Audio.Media.DURATION + "/1000), \"unixepoch\") as formatted_duration"};
        String error = MediaConstants.RESULT_DONE;
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        boolean allLoaded = false;
        long offset = 0;
        final Intent intent = new Intent("Media_object_updated");
        intent.putExtra("ID", item.getParcelUuid());
        Uri mediaListUri = MediaStore.Audio.Playlists.Members.getContentUri("external", ((MediaSource) item).getIndex2());
        String selectionArgs[] = null;
        String selection = null;
        // Rows come in the playlist's stored play order.
        String sort = MediaStore.Audio.Playlists.Members.PLAY_ORDER + " asc";

        // Taken once, with the same sort and projection, before paging starts.
        int totalAvailableItems = owner.countRows(resolver, selection, selectionArgs, sort, projections, mediaListUri);

        // Load page by page until a short page arrives or the browse is no longer wanted
        while (!allLoaded && owner.isDisplayable(item)) {
            try {
                Uri newURI = mediaListUri.buildUpon()
                        .appendQueryParameter("limit", offset + "," + viewPortCapacity)
                        .build();
                Cursor mediaList = null;
                try {
                    mediaList = resolver.query(newURI, projections, selection, selectionArgs, sort);
                } catch (Exception e) {
                    Logger.logError("Exception " + e);
                    // The exception text replaces RESULT_DONE, and the null cursor then ends
                    // paging.
                    error = e.toString();
                }
                if (mediaList != null) {
                    int count = mediaList.getCount();
                    for (int i = 0; i < count; i++) {
                        mediaList.moveToPosition(i);
                        MediaItemUSBAudio usbItem = new MediaItemUSBAudio();
                        int titleIndex = mediaList.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
                        int dataIndex = mediaList.getColumnIndexOrThrow((MediaStore.Audio.Media.DATA));
                        int albumIndex = mediaList.getColumnIndexOrThrow((MediaStore.Audio.Media.ALBUM));
                        int artistIndex = mediaList.getColumnIndexOrThrow((MediaStore.Audio.Media.ARTIST));
                        int durationIndex = mediaList.getColumnIndexOrThrow(("formatted_duration"));
                        int albumIdIndex = mediaList.getColumnIndexOrThrow((MediaStore.Audio.Media.ALBUM_ID));
                        String title = mediaList.getString(titleIndex);
                        String data = mediaList.getString(dataIndex);
                        String album = mediaList.getString(albumIndex);
                        String artist = mediaList.getString(artistIndex);
                        String duration = mediaList.getString(durationIndex);
                        String albumIdValue = mediaList.getString(albumIdIndex);
                        // Adds one more MediaStore lookup per track to find its album art.
                        String albumArtUri = MediaStoreHelper.getAlbumArt(albumIdValue, resolver);
                        usbItem.setTitle(title);
                        usbItem.setFilePath(data);
                        usbItem.setAlbum(album);
                        usbItem.setArtist(artist);
                        usbItem.setDuration(duration);
                        usbItem.setThumbnailPath(albumArtUri);
                        results.add(usbItem);
                        item.favorite = true;
                        BrowsingManager.enqueue(item.getParcelUuid(), usbItem);
                    }
                    // The same Intent is reused, so these extras overwrite those of the previous
                    // page. For a final page of 3 rows after two full pages, the broadcast carries
                    // offset 20 and size 3.
                    intent.putExtra("offset", (int) offset);
                    intent.putExtra("size", count);
                    // Ten rows move the offset forward by ten; fewer rows, including zero, end
                    // paging.
                    if (count < 10)
                        allLoaded = true;
                    else
                        offset += 10;

                    mediaList.close();
                } else {
                    // The broadcast that follows still carries the previous page's offset and
                    // size, or none at all on the first page.
                    allLoaded = true;
                }
            } catch (Exception e) {
                // Any failure while reading a page ends paging and leaves the status text
                // unchanged.
                allLoaded = true;
            }
            owner.context.sendBroadcast(intent);
        }
        ((PlayerController) item).showError(error, totalAvailableItems);

    }
}
