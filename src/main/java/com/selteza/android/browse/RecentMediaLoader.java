/*
 * Runs on a background thread to list every video or picture in the media store, newest taken
 * first, in pages of ten. Each row becomes a video or image item appended to results and then
 * handed on: videos to owner.player, pictures to BrowsingManager. A Media_object_updated broadcast
 * follows each page. Paging stops at a short page, a failed query, an exception, or once
 * owner.isDisplayable(item) returns false, and showError then receives the total from countRows.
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
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.interfaces.PlayerController;
import com.selteza.android.structure.MediaItemUSB;
import com.selteza.android.structure.MediaItemUSBImage;
import com.selteza.android.structure.MediaItemUSBVideo;
import com.selteza.android.structure.MediaObject;

import java.util.Vector;

class RecentMediaLoader extends Thread
{
    final MediaObject item;
    final ContentResolver resolver;
    final Vector results;

    final MediaStoreHelper owner;

    RecentMediaLoader(MediaStoreHelper owner, MediaObject item, ContentResolver resolver, Vector results)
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

        long count = 0;
        // count is the offset of the next page; setting morePages to true ends the loop.
        boolean morePages = false;
        Uri tableToQuery = null;
        String[] rows = null;

        Intent myIntent = new Intent("Media_object_updated");
        myIntent.putExtra("ID", item.getParcelUuid());

        // Only VIDEO and PICTURE continue. Any other type returns before counting, broadcasting or
        // calling showError.
        final MediaType type = item.getMediaType();
        switch(type) {
            case VIDEO:
                tableToQuery = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                // The date and formatted_duration aliases turn millisecond values into text; a
                // duration of 3661000 gives 01-01-01.
                rows = new String[]{MediaStore.MediaColumns.TITLE, MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID, "strftime(\"%Y-%m-%d\", (datetaken/1000), \"unixepoch\") as date", "strftime(\"%H-%M-%S\", (duration/1000), \"unixepoch\") as formatted_duration"};
                break;
            case PICTURE:
                tableToQuery = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                rows = new String[]{MediaStore.Images.ImageColumns.TITLE, MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, "strftime(\"%Y-%m-%d\", (datetaken/1000), \"unixepoch\") as date", "orientation"};
                break;
            default:
                return;
        }

        int itemCount = 0;

        // The count uses no filter, so it covers every row of the chosen table.
        itemCount = owner.countRows(resolver, null, null, "datetaken desc", rows, tableToQuery);

        // Page through the media store ten rows at a time until a short page comes back.
        while(!morePages && owner.isDisplayable(item)) {
            try {
                // The limit parameter holds offset,size, so the third pass asks for 20,10.
                Uri uri = tableToQuery.buildUpon().appendQueryParameter("limit", count + "," + 10).build();
                Cursor cursor = null;
                try {
                    // Sorting on the raw datetaken column keeps items in exact order even within
                    // the same day.
                    cursor = resolver.query(uri, rows, null, null, "datetaken desc");
                } catch(Exception e) {
                    Logger.logError("Exception ");
                }

                if(cursor != null) {
                    // The inner try closes the cursor even if a row throws, and the outer catch
                    // then ends paging.
                    try {
                    int size = cursor.getCount();
                    for(int i = 0; i < size; i++) {
                        cursor.moveToPosition(i);
                        // rows[0] and rows[1] are the title and data columns for both types, so
                        // they are read before the type switch.
                        String title = cursor.getString(cursor.getColumnIndexOrThrow(rows[0]));
                        String filePath = cursor.getString(cursor.getColumnIndexOrThrow(rows[1]));
                        String id = null;

                        MediaItemUSB data = null;
                        String date = null;
                        switch(type) {
                            case VIDEO:
                                data = new MediaItemUSBVideo();
                                // Videos use their raw _ID as the thumbnail path.
                                id = cursor.getString(cursor.getColumnIndexOrThrow(rows[2]));
                                date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
                                String formatted_duration = cursor.getString(cursor.getColumnIndexOrThrow("formatted_duration"));
                                ((MediaItemUSBVideo) data).setDate(date);
                                ((MediaItemUSBVideo) data).setDuration(formatted_duration);
                                data.setFilePath(filePath);
                                data.setTitle(title);
                                data.loadThumbnail();
                                item.playable = true;
                                break;
                            case PICTURE:
                                data = new MediaItemUSBImage();
                                id = cursor.getString(cursor.getColumnIndexOrThrow(rows[2]));
                                // Pictures replace their _ID with the path getThumbnailPath
                                // resolves.
                                id = MediaStoreHelper.getThumbnailPath(id,resolver);
                                date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
                                ((MediaItemUSBImage) data).setDate(date);
                                data.setFilePath(filePath);
                                data.setTitle(title);
                                data.loadThumbnail();
                                item.selectable = true;
                                break;
                        }
                        // Both branches leave id set, so this one call covers videos and pictures
                        // alike.
                        data.setThumbnailPath(id);

                        // Rows are added without a duplicate check.
                        results.add(data);

                        // Each item is queued as soon as it is added, so playback or browsing can
                        // start before paging finishes.
                        switch(type) {
                            case VIDEO:
                                owner.player.enqueue(data, item.getParcelUuid());
                                break;
                            case PICTURE:
                                BrowsingManager.enqueue(item.getParcelUuid(), data);
                                break;
                        }
                    }

                    // A page of fewer than ten rows is the last; a full page advances the offset
                    // by ten.
                    if(size < 10)
                        morePages = true;
                    else
                        count += 10;

                    } finally {
                        cursor.close();
                    }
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
