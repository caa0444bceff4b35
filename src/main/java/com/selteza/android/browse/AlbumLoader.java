/*
 * Runs on a background thread to list the albums one artist has within one genre, reading both
 * from the parent item's path in the form genre@@artist. run looks up the genre id and queries
 * that genre's member table for the artist's distinct albums. It then queries the album table for
 * the same artist's art and joins the two on album id. Each matched album becomes a MediaSource in
 * the shared results vector. A Media_object_updated broadcast carrying the parent's parcel UUID
 * follows, and showError receives the number of albums found.
 */
package com.selteza.android.browse;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorJoiner;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;

import com.selteza.android.constants.MediaConstants;
import com.selteza.android.constants.MediaConstants.BrowseRoot;
import com.selteza.android.constants.MediaConstants.ItemKind;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.interfaces.PlayerController;
import com.selteza.android.structure.DeviceSource;
import com.selteza.android.structure.MediaObject;
import com.selteza.android.structure.MediaSource;

import java.util.Vector;

/**
 * Holds only final references handed to the constructor, and run is its only behaviour.
 */
class AlbumLoader extends Thread
{
    final MediaObject item;
    final ContentResolver resolver;
    /**
     * Raw Vector that run appends one MediaSource to for each matched album.
     */
    final Vector results;

    /**
     * Supplies the context that sends the closing broadcast.
     */
    final MediaStoreHelper owner;

    AlbumLoader(MediaStoreHelper owner, MediaObject item, ContentResolver resolver, Vector results)
    {
        this.owner = owner;
        this.item = item;
        this.resolver = resolver;
        this.results = results;
    }

    @Override
    public void run()
    {
        // Background priority lets these content queries yield to foreground threads.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // Without a path nothing is queried, no broadcast is sent and showError is not called.
        if(((DeviceSource)item).getPath() != null) {
            // The path needs at least two @@-separated parts. For example, Rock@@Queen gives genre
            // Rock and artist Queen, while a path with no @@ makes the index 1 access throw.
            String genre = ((DeviceSource)item).getPath().split("@@")[0];
            String artist = ((DeviceSource)item).getPath().split("@@")[1];

            // The broadcast carries the parent's parcel UUID under the key ID.
            Intent myIntent = new Intent("Media_object_updated");
            myIntent.putExtra("ID", item.getParcelUuid());

            // A genre id of zero or less skips all remaining work, including the broadcast and
            // showError.
            long genreId = MediaStoreHelper.getGenreId(genre, resolver);
            if(genreId > 0) {
                Uri tableToQuery = MediaStore.Audio.Genres.Members.getContentUri("external", genreId);

                // The distinct on the album column collapses the many member tracks of one album
                // to one row per album name and id.
                final String[] tableData = new String[] {
                        "distinct " + MediaStore.Audio.Artists.Albums.ALBUM,
                        MediaStore.Audio.Media.ALBUM_ID
                };

                final String[] queryData = new String[] {
                        artist
                };

                Cursor albumIdCur = null;
                try {
                    // Rows are ordered by ALBUM_ID because CursorJoiner needs both cursors sorted
                    // ascending on their join keys.
                    albumIdCur = resolver.query(tableToQuery, tableData, MediaStore.Audio.Artists.ARTIST + "=?", queryData, MediaStore.Audio.Media.ALBUM_ID);
                } catch (Exception e) {
                    Logger.logError("Exception ");
                }
                // When the query fails or returns null, showError gets a count of 0 and the thread
                // ends before any broadcast.
                if (albumIdCur == null) {
                    ((PlayerController)item).showError(MediaConstants.resultTag, 0);
                    return;
                }

                final String[] secondTableData = new String[] {
                        MediaStore.Audio.Albums.ALBUM_ART,
                        MediaStore.Audio.Albums._ID,
                        MediaStore.Audio.Albums.ALBUM
                };

                final String[] secondQueryData = new String[] {
                        artist
                };

                // This cursor is ordered by album _ID to match the ALBUM_ID order of the first
                // cursor, as the joiner requires.
                Cursor albumArtCur = resolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, secondTableData, MediaStore.Audio.Media.ARTIST + "=?", secondQueryData, MediaStore.Audio.Albums._ID);

                int itemCount = 0;
                // Join the genre's albums with the album table to pick up the album art.
                final String idCol = MediaStore.Audio.Albums._ID;
                String[] idField = new String[]{idCol};
                // The joiner walks both cursors in step and pairs a genre-member album id with an
                // equal album _ID. Rows found on only one side come back as LEFT or RIGHT.
                final CursorJoiner joiner = new CursorJoiner(albumIdCur, new String[]{MediaStore.Audio.Artists.Albums.ALBUM_ID}, albumArtCur, idField);
                for (CursorJoiner.Result joinerResult : joiner) {
                    switch (joinerResult) {
                        // Only BOTH rows become results, meaning albums present in the genre and
                        // in the album table. At that point each cursor is positioned on the
                        // matched row.
                        case BOTH:
                            String albumName = albumIdCur.getString(albumIdCur.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                            // The child path extends the parent's by one part, so Rock@@Queen plus
                            // album Jazz gives Rock@@Queen@@Jazz.
                            String newPath = genre + "@@" + artist + "@@" + albumName;
                            String albumArt = albumArtCur.getString(albumArtCur.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM_ART));

                            DeviceSource data = new MediaSource(MediaType.AUDIO, ItemKind.ALBUM);
                            // A parent on the source-side artist flow path leads to the
                            // source-side album flow path, and any other parent leads to the root
                            // album flow path.
                            if(item.getFlowPath() == BrowseRoot.ROOT_SOURCE_MUSIC_ALL_GENRES_GENRE_ARTIST)
                                data.setFlowPath(BrowseRoot.ROOT_SOURCE_MUSIC_ALL_GENRES_GENRE_ARTIST_ALBUM);
                            else
                                data.setFlowPath(BrowseRoot.ROOT_MUSIC_ALL_GENRES_GENRE_ARTIST_ALBUM);
                            data.setThumbnailPath(albumArt);
                            data.setTitle(albumName);
                            data.setUrl(newPath);

                            itemCount++;
                            results.add(data);
                            // favorite is set only when at least one album matches, so an empty
                            // join leaves it untouched.
                            item.favorite = true;
                            break;
                        default:
                            break;
                    }
                }

                // One broadcast follows the whole join, rather than one per page as in the paged
                // loaders.
                owner.context.sendBroadcast(myIntent);

                ((PlayerController)item).showError(MediaConstants.resultTag, itemCount);

                // Both cursors are closed only after the broadcast and showError have run.
                albumIdCur.close();
                albumArtCur.close();
            }
        }
    }
}
