/*
 * Runs on a background thread to load every video or picture whose DATE_TAKEN falls on the day
 * given by a date item's "year-month-day" path. It queries MediaStore ten rows per page and builds
 * a MediaItemUSBVideo or MediaItemUSBImage from each row. Each item is appended to the shared
 * results vector and then queued: videos go to the owner's player and pictures to BrowsingManager,
 * both keyed by the item's parcel UUID. A "Media_object_updated" broadcast follows each page, and
 * paging stops after a short or failed page or once owner.isDisplayable turns false. A final
 * showError call reports LOAD_COMPLETE with the count from countRows.
 */
package com.selteza.android.browse;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;

import com.selteza.android.constants.MediaConstants;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.interfaces.PlayerController;
import com.selteza.android.structure.MediaItemUSB;
import com.selteza.android.structure.MediaItemUSBImage;
import com.selteza.android.structure.MediaItemUSBVideo;
import com.selteza.android.structure.MediaObject;
import com.selteza.android.browsing.BrowsingManager;
import com.selteza.android.structure.MediaSource;

import java.util.Vector;

/**
 * Loads the media taken on the day of a date item, ten rows at a time.
 */
class DayItemLoader extends Thread {
    final ContentResolver resolver;
    /**
     * Must be a MediaSource, for its path, and a PlayerController, for the completion call.
     */
    final MediaObject item;
    /**
     * Shared with the creator; items are appended page by page, and each page is added before its
     * broadcast.
     */
    final Vector results;
    /**
     * Supplies countRows, isDisplayable, the Context for broadcasts and the player that takes
     * video items.
     */
    final MediaStoreHelper owner;

    DayItemLoader(MediaStoreHelper mediaStoreHelper, MediaObject item, ContentResolver resolver, Vector results) {
        super();
        this.owner = mediaStoreHelper;
        this.item = item;
        this.resolver = resolver;
        this.results = results;
    }

    /**
     * A media type other than VIDEO or PICTURE returns at once, with no broadcast and no
     * completion call.
     */
    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        Intent broadcastIntent = new Intent("Media_object_updated");
        broadcastIntent.putExtra("ID", item.getParcelUuid());

        final ContentResolver resolver = this.resolver;
        int totalItems;
        MediaType mediaType = item.getMediaType();

        final Uri queryUri;
        final String[] projection;

        switch (mediaType) {
            case VIDEO:
                queryUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                // Besides title, path and _ID, video rows carry the date as UTC "YYYY-MM-DD" and
                // the millisecond duration reformatted as "HH-MM-SS"; for example, 95000 ms
                // becomes "00-01-35".
                projection = new String[] {
                        MediaStore.MediaColumns.TITLE,
                        MediaStore.MediaColumns.DATA,
                        MediaStore.MediaColumns._ID,
                        "strftime(\"%Y-%m-%d\", (" + MediaStore.MediaColumns.DATE_TAKEN + "/1000), \"unixepoch\") as date",
                        "strftime(\"%H-%M-%S\", ("+MediaStore.Video.VideoColumns.DURATION+"/1000), \"unixepoch\") as formatted_duration" };
                break;
            case PICTURE:
                queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                // Picture rows use their _ID to look up a thumbnail path.
                projection = new String[] {
                        MediaStore.MediaColumns.TITLE,
                        MediaStore.MediaColumns.DATA,
                        MediaStore.MediaColumns._ID,
                        "strftime(\"%Y-%m-%d\", (" + MediaStore.MediaColumns.DATE_TAKEN + "/1000), \"unixepoch\") as date",
                        MediaStore.MediaColumns.ORIENTATION };
                break;
            default:
                return;
        }
        // This value is passed only to countRows; the page query names the datetaken column
        // directly.
        final String sortOrder = MediaStore.MediaColumns.DATE_TAKEN + " desc";

        // Path "2021-07-05" gives year "2021", month "07" and day "05". Each part must be
        // zero-padded to equal the strftime text it is compared with.
        String year = ((MediaSource) item).getPath().split("-")[0];
        String month = ((MediaSource) item).getPath().split("-")[1];
        String day = ((MediaSource) item).getPath().split("-")[2];

        final String selection = "strftime(\"%Y\", (" + MediaStore.MediaColumns.DATE_TAKEN + "/1000), \"unixepoch\")=?"
                + " and strftime(\"%m\", ("+MediaStore.MediaColumns.DATE_TAKEN+"/1000), \"unixepoch\")=?"
                + " and strftime(\"%d\", ("+MediaStore.MediaColumns.DATE_TAKEN+"/1000), \"unixepoch\")=?";
        final String[] selectionArgs = { year, month, day };

        // Taken before paging starts and reported at completion, independent of how many rows the
        // pages actually add.
        totalItems = owner.countRows(resolver, selection, selectionArgs, sortOrder, projection, queryUri);

        // lastBatch ends the loop; batcher is the row offset of the next page.
        boolean lastBatch = false;
        long batcher = 0;
        // isDisplayable is checked before each page. A cancelled load finishes the page in
        // progress and stops before the next one.
        while (!lastBatch && owner.isDisplayable(item)) {
            Cursor sourcecursor = null;
            // The limit parameter uses SQLite's "offset,count" form, so batcher 20 gives "20,10",
            // which covers rows 21 through 30.
            try {
                // pages through the rows ten at a time
                final Uri limiter = queryUri.buildUpon().appendQueryParameter("limit",
                        batcher + ",10").build();

                // A thrown query is only logged; the null cursor then takes the stop branch.
                try {
                    sourcecursor = resolver.query(limiter, projection, selection, selectionArgs, "datetaken desc");
                } catch (Exception e) {
                    Logger.logError("Exception ");
                }
                // stop if no cursor
                if (sourcecursor == null) {
                    lastBatch = true;
                } else {
                    // The limit caps this count at ten.
                    int count = sourcecursor.getCount();
                    for (int i = 0; i < count; i++) {

                        sourcecursor.moveToPosition(i);

                        MediaItemUSB mediaItem = null;

                        // Slots 0 and 1 hold TITLE and DATA for both media types.
                        String title = sourcecursor.getString(sourcecursor.getColumnIndexOrThrow(projection[0]));
                        String url = sourcecursor.getString(sourcecursor.getColumnIndexOrThrow(projection[1]));
                        String thumbnail = null;

                        switch (mediaType) {
                            case VIDEO:
                                mediaItem = new MediaItemUSBVideo();
                                // For videos, the thumbnail value is the row's _ID text rather
                                // than a looked-up path.
                                thumbnail = sourcecursor.getString(sourcecursor.getColumnIndexOrThrow(projection[2]));
                                String datetaken = sourcecursor.getString(sourcecursor.getColumnIndexOrThrow("date"));
                                String duration = sourcecursor.getString(sourcecursor.getColumnIndexOrThrow("formatted_duration"));

                                ((MediaItemUSBVideo) mediaItem).setDate(datetaken);
                                ((MediaItemUSBVideo) mediaItem).setDuration(duration);
                                mediaItem.setTitle(title);
                                mediaItem.setFilePath(url);
                                mediaItem.loadThumbnail();
                                // The flag is set on the parent item, marking it as having
                                // playable content.
                                item.playable = true;
                                break;
                            case PICTURE:
                                mediaItem = new MediaItemUSBImage();
                                String photoIndex = sourcecursor.getString(sourcecursor.getColumnIndexOrThrow(projection[2]));
                                datetaken = sourcecursor.getString(sourcecursor.getColumnIndexOrThrow("date"));
                                // Pictures resolve a thumbnail path from their _ID through
                                // MediaStoreHelper's static helper.
                                thumbnail = MediaStoreHelper.getThumbnailPath(photoIndex, resolver);
                                ((MediaItemUSBImage) mediaItem).setDate(datetaken);
                                mediaItem.setTitle(title);
                                mediaItem.setFilePath(url);
                                mediaItem.loadThumbnail();
                                item.selectable = true;
                                break;
                        }
                        // mediaItem is never null here, because the early default return limits mediaType
                        // to video and picture.
                        mediaItem.setThumbnailPath(thumbnail);

                        // Each item is appended before it is queued, so results and the queues
                        // fill in the same order.
                        results.add(mediaItem);
                        switch (mediaType) {
                            case VIDEO:
                                owner.player.enqueue(mediaItem, item.getParcelUuid());
                                break;
                            case PICTURE:
                                BrowsingManager.enqueue(item.getParcelUuid(), mediaItem);
                                break;
                        }
                    }
                    // A page with fewer than ten rows is the last. With 23 rows the offsets run 0,
                    // 10 and 20, and the third page of 3 rows ends the loop; with exactly 20 rows,
                    // a third, empty query ends it.
                    if (count < 10) {
                        lastBatch = true;
                    } else
                        batcher += 10;
                }
            } catch (Exception e) {
                // Any error while reading a page, such as a missing column, ends paging; the
                // finally block still closes the cursor.
                lastBatch = true;
            } finally {
                if (sourcecursor != null) {
                    sourcecursor.close();
                }
            }
            // Sent after every page, including an empty or failed one, so listeners can pick up
            // each batch as it arrives.
            owner.context.sendBroadcast(broadcastIntent);
        }
        ((PlayerController) item).showError(MediaConstants.LOAD_COMPLETE, totalItems);
    }
}
