/*
 * Runs on a background thread to list the distinct artists of one genre, taking the genre name
 * from the parent item's whole path. run resolves the genre id and takes a total from
 * owner.countRows. It then reads the genre's member table ten rows at a time, ordered by artist,
 * and turns each row into a child source whose path is genre@@artist. Paging goes on until a short
 * page, a failure or a false owner.isDisplayable(item). Each pass sends a Media_object_updated
 * broadcast, and showError finally receives the total.
 */
package com.selteza.android.browse;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;

import com.selteza.android.constants.MediaConstants;
import com.selteza.android.constants.MediaConstants.BrowseRoot;
import com.selteza.android.constants.MediaConstants.ItemKind;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.helpers.ResultComparators;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.interfaces.PlayerController;
import com.selteza.android.structure.DeviceSource;
import com.selteza.android.structure.MediaObject;
import com.selteza.android.structure.MediaSource;
import com.selteza.android.structure.RootBrowser;

import java.util.Collections;
import java.util.Vector;

class ArtistLoader extends Thread
{
    final MediaObject item;
    final ContentResolver resolver;
    final Vector results;

    final MediaStoreHelper owner;

    ArtistLoader(MediaStoreHelper owner, MediaObject item, ContentResolver resolver, Vector results)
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
            String path = ((DeviceSource)item).getPath();


            // count is the row offset of the next page; setting morePages to true ends the loop.
            long count = 0;
            boolean morePages = false;

            Intent myIntent = new Intent("Media_object_updated");
            myIntent.putExtra("ID", item.getParcelUuid());

            // A genre id of zero or less skips querying, the broadcast and showError.
            long genreId = MediaStoreHelper.getGenreId(path, resolver);
            if(genreId > 0) {
                Uri tableToQuery = MediaStore.Audio.Genres.Members.getContentUri("external", genreId);

                final String[] tableData = new String[] {
                        "distinct " + MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.ARTIST_ID
                };

                // itemCount comes from countRows using the same table, projection and order as the
                // pages. The reported total therefore does not depend on how many pages were read.
                int itemCount = owner.countRows(resolver, null, null, "artist", tableData, tableToQuery);

                // isDisplayable is checked before each page, so loading stops between pages once
                // it returns false.
                while(!morePages && owner.isDisplayable(item))
                {
                    try {
                        // The limit parameter takes the form offset,size; at count 20 it is 20,10,
                        // asking for rows 21 to 30.
                        Uri uri = tableToQuery.buildUpon().appendQueryParameter("limit", count + "," + 10).build();
                        Cursor cursor = null;

                        try {
                            cursor = resolver.query(uri, tableData, null, null, "artist");
                        } catch(Exception e) {
                            Logger.logError("Exception ");
                        }

                        if(cursor != null) {
                            int size = cursor.getCount();

                            for (int i = 0; i < size; i++) {
                                cursor.moveToPosition(i);
                                String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                                // A genre Rock and artist Queen give the child path Rock@@Queen.
                                String combinedPath = path + "@@" + artist;

                                DeviceSource data;
                                // Source-side genre parents yield MediaSource children. Every
                                // other parent yields RootBrowser children on the root artist flow
                                // path.
                                if(item.getFlowPath() == BrowseRoot.ROOT_SOURCE_MUSIC_ALL_GENRES_GENRE) {
                                    data = new MediaSource(MediaType.AUDIO, ItemKind.ARTIST);
                                    data.setFlowPath(BrowseRoot.ROOT_SOURCE_MUSIC_ALL_GENRES_GENRE_ARTIST);
                                } else
                                {
                                    data = new RootBrowser(MediaType.AUDIO, ItemKind.ARTIST);
                                    data.setFlowPath(BrowseRoot.ROOT_MUSIC_ALL_GENRES_GENRE_ARTIST);
                                }
                                data.setTitle(artist);
                                data.setUrl(combinedPath);

                                // The id appends an artist clause to whatever the parent's
                                // notifyListeners returns. For example, if it returns upnp:genre =
                                // "Rock", the child id becomes upnp:genre = "Rock" and upnp:artist
                                // = "Queen".
                                data.setId(((DeviceSource) item).notifyListeners() + " and upnp:artist = \"" + artist + "\"");
                                // Entries already in results, as judged by results.contains, are
                                // not added again, and favorite is set only when something new is
                                // added.
                                if (!results.contains(data)) {
                                    results.add(data);
                                    item.favorite = true;
                                }
                            }

                            // Only the root genre flow path re-sorts the whole vector after each
                            // page, using dateAsc.
                            if(item.getFlowPath() == BrowseRoot.ROOT_MUSIC_ALL_GENRES_GENRE)
                                Collections.sort(results, ResultComparators.dateAsc);

                            // A page of fewer than ten rows is the last. A full page moves the
                            // offset on by ten, so exactly 30 artists cost a fourth, empty query.
                            if(size < 10)
                                morePages = true;
                            else
                                count += 10;

                            cursor.close();
                        } else {
                            morePages = true;
                        }
                    } catch(Exception ignored) {
                        morePages = true;
                    }
                    // One broadcast is sent per pass, so listeners see results grow page by page.
                    owner.context.sendBroadcast(myIntent);
                }

                ((PlayerController)item).showError(MediaConstants.resultTag, itemCount);
            }
        }
    }
}
