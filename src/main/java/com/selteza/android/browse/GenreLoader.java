/*
 * Runs on a background thread to list genres from the media store's genre table, ten rows at a
 * time. It uses the filter, arguments, sort order and projection passed to the constructor. Each
 * genre becomes a child source: numeric names get a title from MediaConstants.genreNames, and the
 * id is a upnp:genre clause. Paging stops at a short page, a failed query, an exception, or once
 * owner.isDisplayable(item) returns false. Each pass sends a Media_object_updated broadcast, and
 * showError finally receives the total from countRows.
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

class GenreLoader extends Thread
{
    final MediaObject item;
    final ContentResolver resolver;
    /**
     * where, whereArgs, sortOrder and tableData are used unchanged for the count and for every
     * page. The projection must therefore include the genre NAME column that run reads.
     */
    final String where;
    final String[] whereArgs;
    final String sortOrder;
    final String[] tableData;
    final Vector results;

    final MediaStoreHelper owner;

    GenreLoader(MediaStoreHelper owner, MediaObject item, ContentResolver resolver, String where, String[] whereArgs, String sortOrder, String[] tableData, Vector results)
    {
        this.owner = owner;
        this.item = item;
        this.resolver = resolver;
        this.where = where;
        this.whereArgs = whereArgs;
        this.sortOrder = sortOrder;
        this.tableData = tableData;
        this.results = results;
    }

    @Override
    public void run()
    {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        long count = 0;
        // count is the offset of the next page; setting morePages to true ends the loop.
        boolean morePages = false;

        Intent myIntent = new Intent("Media_object_updated");
        myIntent.putExtra("ID", item.getParcelUuid());

        Uri tableToQuery = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;

        // The total is taken once, before paging, with exactly the page query's arguments.
        int itemCount = owner.countRows(resolver, where, whereArgs, sortOrder, tableData, tableToQuery);

        while(!morePages && owner.isDisplayable(item))
        {
            try {
                // The first pass asks for 0,10 and the next for 10,10, because count moves on by
                // ten after each full page.
                Uri uri = tableToQuery.buildUpon().appendQueryParameter("limit", count + "," + 10).build();
                Cursor cursor = null;

                try {
                    cursor = resolver.query(uri, tableData, where, whereArgs, sortOrder);
                } catch(Exception e) {
                    Logger.logError("Exception ");
                }

                if(cursor != null) {
                    int size = cursor.getCount();

                    for (int i = 0; i < size; i++) {
                        cursor.moveToPosition(i);
                        String genreName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME));
                        DeviceSource data;
                        // Source-side parents yield MediaSource children, and every other parent
                        // yields RootBrowser children on the root genre flow path.
                        if(item.getFlowPath() == BrowseRoot.ROOT_SOURCE_MUSIC_ALL_GENRES) {
                            data = new MediaSource(MediaType.AUDIO, ItemKind.GENRE);
                            data.setFlowPath(BrowseRoot.ROOT_SOURCE_MUSIC_ALL_GENRES_GENRE);
                        } else
                        {
                            data = new RootBrowser(MediaType.AUDIO, ItemKind.GENRE);
                            data.setFlowPath(BrowseRoot.ROOT_MUSIC_ALL_GENRES_GENRE);
                        }
                        // Numeric genre names are looked up in the table of genre names.
                        try {
                            // A name like 17 parses to index 17. If that index lies inside
                            // genreNames, the title becomes 17 - followed by that entry, and
                            // otherwise the raw name is kept. A non-numeric name like Jazz throws
                            // here and is caught below, keeping the raw name.
                            int intGenre = Integer.parseInt(genreName);
                            String standardName = null;
                            if (intGenre >= 0 && intGenre < MediaConstants.genreNames.length)
                                standardName = MediaConstants.genreNames[intGenre];
                            // A null entry in the table also falls back to the raw name.
                            if (standardName != null)
                                data.setTitle(intGenre + " - " + standardName);
                            else
                                data.setTitle(genreName);
                        } catch(Exception e) {
                            data.setTitle(genreName);
                        }
                        // The url keeps the raw name even when the title was replaced.
                        data.setUrl(genreName);

                        // The id quotes the raw name, so Rock gives upnp:genre = "Rock".
                        data.setId("upnp:genre = \"" + genreName + "\"");

                        // Entries already present, as judged by results.contains, are skipped, and
                        // favorite is set only when something new is added.
                        if (!results.contains(data)) {
                            results.add(data);
                            item.favorite = true;
                        }
                    }

                    // Only the root genre-list flow path re-sorts the vector after each page.
                    if(item.getFlowPath() == BrowseRoot.ROOT_MUSIC_ALL_GENRES)
                        Collections.sort(results, ResultComparators.dateAsc);

                    // Fewer than ten rows means this was the last page.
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
            owner.context.sendBroadcast(myIntent);
        }

        ((PlayerController)item).showError(MediaConstants.resultTag, itemCount);
    }
}
