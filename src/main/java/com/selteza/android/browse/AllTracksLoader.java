/*
 * Lists the tracks of one genre from MediaStore in pages of ten on a background thread. The parent
 * must be a DeviceSource whose path identifies the genre, and MediaStoreHelper.getGenreId turns
 * that path into the numeric id that selects the genre's members URI. Each row becomes an audio
 * item, which is added to the shared results vector and also queued with BrowsingManager under the
 * parent's parcel UUID. A null path, or an id of zero or less, ends the thread without any query,
 * broadcast or status report. Otherwise a broadcast follows each page, and at the end the item, as
 * a PlayerController, receives the status and the row count.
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
import com.selteza.android.helpers.ResultComparators;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.interfaces.PlayerController;
import com.selteza.android.structure.DeviceSource;
import com.selteza.android.structure.MediaItemUSBAudio;
import com.selteza.android.structure.MediaObject;

import java.util.Collections;
import java.util.Vector;

class AllTracksLoader extends Thread {

    final Vector results;
    final ContentResolver resolver;
    final MediaObject item;
    final MediaStoreHelper owner;

    AllTracksLoader(final MediaStoreHelper owner, final MediaObject item, final ContentResolver resolver, final Vector results) {
        this.owner=owner;
        this.item = item;
        this.resolver = resolver;
        this.results = results;
    }

    public void run() {

        int viewPortCapacity = 10;
        String error = MediaConstants.RESULT_DONE;

        int totalAvailableItems = 0;

        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        boolean allLoaded = false;
        long offset = 0;

        if (((DeviceSource) item).getPath() != null) {

            String genreId = ((DeviceSource) item).getPath();

            final Intent intent = new Intent("Media_object_updated");
            intent.putExtra("ID", item.getParcelUuid());
            long _id = MediaStoreHelper.getGenreId(genreId, resolver);
            Uri mediaListUri;
            // Only a positive id builds a members URI; any other id makes run return without a
            // broadcast and without calling showError.
            if (_id > 0) {

                mediaListUri = MediaStore.Audio.Genres.Members.getContentUri("external", _id);
                // The "distinct" prefix turns the statement into SELECT DISTINCT, so rows that
                // match in all six columns appear only once.
                String projections[] = {"distinct " + MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.ALBUM_ID,
                        MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.ARTIST,
                        "strftime(\"%H-%M-%S\", (" + MediaStore.Audio.Media.DURATION + "/1000), \"unixepoch\") as formatted_duration"};
                // Declared outside the loop so the catch block can still reach the cursor of the
                // page that failed.
                Cursor mediaList = null;

                String selectionArgs[] = null;
                String selection = null;
                // Orders the tracks by artist, then album, then track number.
                String sort = MediaStore.Audio.Media.ARTIST +" , " + MediaStore.Audio.Media.ALBUM + ", " + MediaStore.Audio.Media.TRACK;
                // Counted once before paging with the same URI, projection and sort, so later
                // pages do not change it.
                totalAvailableItems = owner.countRows(resolver, selection, selectionArgs, sort, projections, mediaListUri);
                // Load page by page until a short page arrives or the browse is no longer wanted
                while (!allLoaded && owner.isDisplayable(item)) {
                    try {
                        Uri newURI = mediaListUri.buildUpon()
                                .appendQueryParameter("limit", offset + "," + viewPortCapacity)
                                .build();

                        try {
                            mediaList = resolver.query(newURI, projections, selection, selectionArgs, sort);
                        } catch (Exception e) {
                            Logger.logError("Exception ");
                            // A failed query is only logged here: error keeps RESULT_DONE, and the
                            // null cursor ends the loop.
                            mediaList = null;
                        }
                        if (mediaList != null) {
                            int count = mediaList.getCount();
                            for (int i = 0; i < count; i++) {
                                mediaList.moveToPosition(i);
                                MediaItemUSBAudio usbItem = new MediaItemUSBAudio();

                                int titleIndex = mediaList.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
                                int dataIndex = mediaList.getColumnIndexOrThrow((MediaStore.Audio.Media.DATA));
                                int albumIdIndex = mediaList.getColumnIndexOrThrow((MediaStore.Audio.Media.ALBUM_ID));
                                int albumIndex = mediaList.getColumnIndexOrThrow((MediaStore.Audio.Media.ALBUM));
                                int artistIndex = mediaList.getColumnIndexOrThrow((MediaStore.Audio.Media.ARTIST));
                                // Found by the alias given in the projection, not by a MediaStore
                                // column name.
                                int durationIndex = mediaList.getColumnIndexOrThrow(("formatted_duration"));

                                String title = mediaList.getString(titleIndex);
                                String data = mediaList.getString(dataIndex);
                                String album_id = mediaList.getString(albumIdIndex);
                                String album = mediaList.getString(albumIndex);
                                String artist = mediaList.getString(artistIndex);
                                String duration = mediaList.getString(durationIndex);


                                usbItem.setAlbum(album);
                                usbItem.setArtist(artist);
                                usbItem.setDuration(duration);

                                // Each row adds one more MediaStore lookup to find the album's
                                // artwork.
                                String albumArtUri = MediaStoreHelper.getAlbumArt(album_id, resolver);


                                usbItem.setTitle(title);
                                usbItem.setFilePath(data);
                                usbItem.setThumbnailPath(albumArtUri);

                                results.add(usbItem);
                                item.favorite = true;
                                // Each track goes to two places: into results for the list, and
                                // into BrowsingManager's queue for the parent.
                                BrowsingManager.enqueue(item.getParcelUuid(), usbItem);

                            }

                            // A full page of ten moves the offset forward by ten; a shorter page,
                            // including an empty one, ends paging.
                            if (count < 10)
                                allLoaded = true;
                            else
                                offset += 10;
                            if (item.getFlowPath() == MediaConstants.BrowseRoot.ROOT_MUSIC_ALL_GENRES_GENRE_ALL) {
                                // Sorts the whole vector built so far after each page, so entries
                                // from earlier pages may change position.
                                Collections.sort(results, ResultComparators.dateAsc);
                            }
                            mediaList.close();
                        } else {
                            allLoaded = true;
                        }
                    } catch (Exception e) {
                        allLoaded = true;
                        // If a later page fails before its query returns, mediaList still points
                        // to the previous page's cursor, which is already closed; the isClosed
                        // check covers that case.
                        if (mediaList != null && !mediaList.isClosed()) {
                            mediaList.close();
                        }
                    }
                    owner.context.sendBroadcast(intent);

                }
                ((PlayerController) item).showError(error, totalAvailableItems);
            }

        }

    }
}
