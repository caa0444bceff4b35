/*
 * Runs on a background thread to list the videos or pictures whose taken date falls between
 * startDate and endDate. It reads the media store in pages of limit rows, newest first. Each row
 * becomes a video or image item that is appended to results and queued: videos through
 * owner.player, pictures through BrowsingManager. Before adding each row it checks
 * ProcessedIdRegistry for the key startDate->endDate and returns once that key is absent, so
 * removing the key stops the thread. After each page the vector is re-sorted and a
 * Media_object_updated broadcast sent, and showError gets the total only while the key is still
 * registered.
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
import com.selteza.android.helpers.ResultComparators;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.interfaces.PlayerController;
import com.selteza.android.structure.MediaItemUSB;
import com.selteza.android.structure.MediaItemUSBImage;
import com.selteza.android.structure.MediaItemUSBVideo;
import com.selteza.android.structure.MediaObject;

import java.util.Collections;
import java.util.Vector;

class DateRangeMediaLoader extends Thread
{
    final MediaObject item;
    /**
     * startDate and endDate are compared as text against the year-month-day date alias, so they
     * must use that same form; SQL between makes both ends inclusive.
     */
    final String startDate;
    final String endDate;
    final ContentResolver resolver;
    final Vector results;
    /**
     * limit is both the page size and the threshold for spotting the last page.
     */
    final long limit;

    final MediaStoreHelper owner;

    DateRangeMediaLoader(MediaStoreHelper owner, MediaObject item, String startDate, String endDate, ContentResolver resolver, long limit, Vector results)
    {
        this.owner = owner;
        this.item = item;
        this.startDate = startDate;
        this.endDate = endDate;
        this.resolver = resolver;
        this.limit = limit;
        this.results = results;
    }

    @Override
    public void run()
    {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        long count = 0;
        boolean morePages = false;

        Intent myIntent = new Intent("Media_object_updated");
        myIntent.putExtra("ID", item.getParcelUuid());

        MediaType type = item.getMediaType();
        Uri tableToQuery = null;
        String[] rows = null;

        // Only VIDEO and PICTURE are loaded. Any other media type returns at once with no
        // broadcast and no showError call.
        switch(type) {
            case VIDEO:
                tableToQuery = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

                // datetaken and duration are in milliseconds, so both are divided by 1000 before
                // strftime; a duration of 125000 becomes 00-02-05.
                rows = new String[]{ MediaStore.MediaColumns.TITLE, MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID, "strftime(\"%Y-%m-%d\", (datetaken/1000), \"unixepoch\") as date", "strftime(\"%H-%M-%S\", (duration/1000), \"unixepoch\") as formatted_duration"};
                break;
            case PICTURE:
                tableToQuery = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                rows = new String[]{ MediaStore.Images.ImageColumns.TITLE, MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, "strftime(\"%Y-%m-%d\", (datetaken/1000), \"unixepoch\") as date", "orientation"};
                break;
            default:
                return;
        }

        // The filter runs against the date alias built in the projection, not the raw datetaken
        // column.
        String dateCritera = "date between ? and ?";
        String[] dateArgs = new String[]{ startDate, endDate };

        // The total is counted with the same filter, arguments, order and projection as the pages.
        int itemCount = owner.countRows(resolver, dateCritera, dateArgs, "date desc", rows, tableToQuery);

        while(!morePages && owner.isDisplayable(item)) {
            Cursor cursor = null;
            try {
                // With limit 25, the second page asks for 25,25, meaning 25 rows starting after
                // the first 25.
                Uri uri = tableToQuery.buildUpon().appendQueryParameter("limit", count + "," + limit).build();
                try {
                    // Newest first by formatted day; items taken on the same day have no set order
                    // among themselves.
                    cursor = resolver.query(uri, rows, dateCritera, dateArgs, "date desc");
                } catch(Exception e) {
                    // A failed query marks the loop to end, and the null cursor then takes the
                    // else branch below.
                    Logger.logVerbose("Exception caught.", e);
                    morePages = true;
                }

                if(cursor != null) {
                    int size = cursor.getCount();

                    for (int i = 0; i < size; i++) {
                        cursor.moveToPosition(i);

                        MediaItemUSB data = null;
                        switch (type) {
                            case VIDEO:
                                data = new MediaItemUSBVideo();

                                String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE));
                                String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                                String id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                                String date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
                                String formatted_duration = cursor.getString(cursor.getColumnIndexOrThrow("formatted_duration"));

                                ((MediaItemUSBVideo) data).setDate(date);
                                ((MediaItemUSBVideo) data).setDuration(formatted_duration);
                                data.setTitle(title);
                                data.setFilePath(filePath);
                                // Videos keep their raw _ID as the thumbnail path, while pictures
                                // pass theirs through getThumbnailPath.
                                data.setThumbnailPath(id);
                                data.loadThumbnail();
                                item.playable = true;

                                // Stop as soon as this date range is no longer being loaded.
                                if(!ProcessedIdRegistry.contains(startDate + "->" + endDate)) {
                                    Logger.logError("Thread is not running. (" + startDate + "->" + endDate + ")");
                                    // Returning here still runs the finally block, so the cursor
                                    // is closed, but the broadcast and showError are skipped.
                                    return;
                                }

                                // The row is added only after the registry check, so a range that
                                // is no longer registered gets nothing more.
                                results.add(data);

                                item.playable = true;
                                // Videos go to the player queue under the parent's parcel UUID.
                                owner.player.enqueue(data, item.getParcelUuid());
                                break;
                            case PICTURE:
                                data = new MediaItemUSBImage();

                                title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE));
                                filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                                id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                                date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
                                ((MediaItemUSBImage) data).setDate(date);
                                // The picture's _ID is replaced by the path getThumbnailPath
                                // resolves for it.
                                id = MediaStoreHelper.getThumbnailPath(id, resolver);

                                data.setTitle(title);
                                data.setFilePath(filePath);
                                data.setThumbnailPath(id);
                                data.loadThumbnail();

                                if(!ProcessedIdRegistry.contains(startDate + "->" + endDate)) {
                                    Logger.logError("Thread is not running. (" + startDate + "->" + endDate + ")");
                                    // The same early return applies to pictures, again closing the
                                    // cursor through finally.
                                    return;
                                }

                                results.add(data);

                                item.selectable = true;
                                // Pictures go to BrowsingManager rather than the player.
                                BrowsingManager.enqueue(item.getParcelUuid(), data);
                                break;
                        }
                    }

                    // The whole vector is re-sorted with valueDesc after every page, so rows from
                    // earlier pages can move.
                    Collections.sort(results, ResultComparators.valueDesc);

                    // A page of fewer than limit rows is the last; with limit 25, a page of 7 ends
                    // the loop.
                    if(size < limit)
                        morePages = true;
                    else
                        count += limit;
                } else {
                    morePages = true;
                }
            } catch(Exception e) {
                Logger.logVerbose("Exception caught.", e);
                morePages = true;
            } finally {
                if(cursor != null)
                    cursor.close();
            }
            owner.context.sendBroadcast(myIntent);
        }

        // showError runs only while the range is still registered.
        if(ProcessedIdRegistry.contains(startDate + "->" + endDate))
            ((PlayerController)item).showError(MediaConstants.resultTag, itemCount);
    }
}
