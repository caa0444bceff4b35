/*
 * Lists one artist's tracks within one genre from MediaStore in pages of ten on a background
 * thread. The parent must be a DeviceSource whose path holds both the genre and the artist. The
 * genre part is turned into a numeric id through MediaStoreHelper.getGenreId, and the artist part
 * filters the genre's members. Each row becomes an audio item, which is added to the shared
 * results vector and queued with BrowsingManager under the parent's parcel UUID, and a broadcast
 * follows every page. A null path or a genre id of zero or less ends the thread without querying
 * or reporting; otherwise the item, as a PlayerController, receives the status and the row count
 * counted before paging.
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

class ArtistTracksLoader extends Thread {

    final Vector results;
    final ContentResolver resolver;
    final MediaObject item;
    final MediaStoreHelper owner;

    ArtistTracksLoader(final MediaStoreHelper owner, final MediaObject item, final ContentResolver resolver, final Vector results) {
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

            // The path holds the genre and the artist separated by "@@"
            String genreId = ((DeviceSource) item).getPath().split("@@")[0];
            // With the path "g@@a" the genre part is "g" and the artist part is "a". Parts after a
            // second separator are ignored. A path without "@@" throws here, outside any try, and
            // ends the thread.
            String artistId = ((DeviceSource) item).getPath().split("@@")[1];

            final Intent intent = new Intent("Media_object_updated");
            intent.putExtra("ID", item.getParcelUuid());
            long _id = MediaStoreHelper.getGenreId(genreId, resolver);
            Uri mediaListUri;
            // A genre id of zero or less skips loading entirely, so no broadcast and no showError
            // call follow.
            if (_id > 0) {
                mediaListUri = MediaStore.Audio.Genres.Members.getContentUri("external", _id);

                // The leading "distinct" makes the statement SELECT DISTINCT, which drops rows
                // that repeat in all six columns.
                String projections[] = {"distinct " + MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.ALBUM_ID,
                        MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.ARTIST,
                        "strftime(\"%H-%M-%S\", (" + MediaStore.Audio.Media.DURATION + "/1000), \"unixepoch\") as formatted_duration"};
                // Kept outside the loop so the catch block can close the cursor of a page that
                // fails partway through reading.
                Cursor mediaList = null;

                String selectionArgs[];


                // Compares the artist column with the artist part of the path as a bound argument,
                // so the value needs no quoting.
                String selection = MediaStore.Audio.Artists.Albums.ARTIST + "=?";
                selectionArgs = new String[]{artistId};

                // The sort has no artist key because every row has the same artist; tracks come
                // out album by album, in track order.
                String sort = MediaStore.Audio.Media.ALBUM + ", " + MediaStore.Audio.Media.TRACK;

                // Uses the same filter as the paged queries and is taken only once, so the
                // reported total does not follow later pages.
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
                            // The failure is only logged: error stays RESULT_DONE, and the null
                            // cursor ends paging.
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

                                // Looks up artwork for each row, which adds one MediaStore query
                                // per track.
                                String albumArtUri = MediaStoreHelper.getAlbumArt(album_id, resolver);


                                usbItem.setTitle(title);
                                usbItem.setFilePath(data);
                                usbItem.setThumbnailPath(albumArtUri);

                                results.add(usbItem);
                                item.favorite = true;
                                BrowsingManager.enqueue(item.getParcelUuid(), usbItem);

                            }

                            // Ten rows mean more may follow, so the next request starts ten rows
                            // later; fewer rows end the loop.
                            if (count < 10)
                                allLoaded = true;
                            else
                                offset += 10;
                            if (item.getFlowPath() == MediaConstants.BrowseRoot.ROOT_MUSIC_ALL_GENRES_GENRE_ARTIST_ALL) {
                                // The whole vector is sorted again after each page, not only the
                                // new rows.
                                Collections.sort(results, ResultComparators.dateAsc);
                            }
                            mediaList.close();
                        } else {
                            allLoaded = true;
                        }
                    } catch (Exception e) {
                        allLoaded = true;
                        // On a later page the variable can still hold the previous cursor, which
                        // is already closed; the isClosed check skips that cursor.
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
