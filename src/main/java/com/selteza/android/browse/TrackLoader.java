/*
 * Runs on a background thread to list the tracks of one album by one artist within one genre,
 * reading all three from the parent item's path in the form genre@@artist@@album. run resolves the
 * genre id and makes a single query on that genre's members, filtered by artist and album and
 * ordered by track. Every row becomes an audio item that is added to results and queued through
 * BrowsingManager. There is no paging and no isDisplayable check. Whenever the path is set, a
 * Media_object_updated broadcast and a showError call with the countRows total follow, even if the
 * genre was not found.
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
import com.selteza.android.structure.DeviceSource;
import com.selteza.android.structure.MediaItemUSBAudio;
import com.selteza.android.structure.MediaObject;

import java.util.Vector;

class TrackLoader extends Thread
{
    final MediaObject item;
    final ContentResolver resolver;
    final Vector results;

    final MediaStoreHelper owner;

    TrackLoader(MediaStoreHelper owner, MediaObject item, ContentResolver resolver, Vector results)
    {
        this.owner = owner;
        this.item = item;
        this.resolver = resolver;
        this.results = results;
    }

    @Override
    public void run()
    {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        if(((DeviceSource)item).getPath() != null) {
            // The path needs three @@ parts. Rock@@Queen@@Jazz gives genre Rock, artist Queen and
            // album Jazz, and fewer parts make the index 2 access throw.
            String genre = ((DeviceSource)item).getPath().split("@@")[0];
            String artist = ((DeviceSource)item).getPath().split("@@")[1];
            String album = ((DeviceSource)item).getPath().split("@@")[2];
            // When present, the parent's thumbnail becomes the art for every track.
            String albumArt = ((DeviceSource)item).getThumbnail();

            Intent myIntent = new Intent("Media_object_updated");
            myIntent.putExtra("ID", item.getParcelUuid());

            long genreId = MediaStoreHelper.getGenreId(genre, resolver);
            // itemCount stays 0 when the genre id is not positive, and that 0 is still reported
            // below.
            int itemCount = 0;
            if(genreId > 0) {
                Uri tableToQuery = MediaStore.Audio.Genres.Members.getContentUri("external", genreId);

                // The distinct applies to the whole selected row, so only rows identical in every
                // listed column are merged.
                final String[] tableData = new String[] {
                        "distinct " + MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.ALBUM_ID,
                        MediaStore.Audio.Media.ARTIST,
                        "strftime(\"%H-%M-%S\", (duration/1000), \"unixepoch\") as formatted_duration"
                };

                final String[] queryData = new String[] {
                        artist,
                        album
                };
                // The count uses the same artist and album filter as the query below.
                itemCount = owner.countRows(resolver, MediaStore.Audio.Media.ARTIST + "=? and " + MediaStore.Audio.Media.ALBUM + "=?", queryData, "track", tableData, tableToQuery);

                Cursor cursor = null;
                try {
                    // Ordering by the track column returns tracks in album order.
                    cursor = resolver.query(tableToQuery, tableData, MediaStore.Audio.Media.ARTIST + "=? and " + MediaStore.Audio.Media.ALBUM + "=?", queryData, "track");
                } catch(Exception e) {
                    Logger.logError("Exception ");
                }

                if(cursor != null) {
                    // The try ensures the cursor is closed even if building an item throws.
                    try {
                    int size = cursor.getCount();

                    for (int i = 0; i < size; i++) {
                        cursor.moveToPosition(i);
                        MediaItemUSBAudio data = new MediaItemUSBAudio();

                        String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                        String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                        String audioAlbum = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                        String audioArtist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                        String formatted_duration = cursor.getString(cursor.getColumnIndexOrThrow("formatted_duration"));

                        data.setAlbum(audioAlbum);
                        data.setArtist(audioArtist);
                        data.setDuration(formatted_duration);
                        data.setTitle(title);
                        data.setFilePath(filePath);
                        // Without a thumbnail on the album, the art of the first track's album is used for all.
                        if(albumArt == null)
                            albumArt = MediaStoreHelper.getAlbumArt(""+cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)), resolver);
                        data.setThumbnailPath(albumArt);

                        results.add(data);
                        // favorite is set only when at least one track is read.
                        item.favorite = true;
                        // Each track is queued under the parent's parcel UUID as it is added.
                        BrowsingManager.enqueue(item.getParcelUuid(), data);
                    }

                    } finally {
                        cursor.close();
                    }
                }
            }
            // The broadcast goes out even when no genre matched or the query failed, so listeners
            // still hear that loading finished.
            owner.context.sendBroadcast(myIntent);
            ((PlayerController)item).showError(MediaConstants.resultTag, itemCount);
        }
    }
}
