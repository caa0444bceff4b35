/*
 * Runs on a background thread to load every video or picture taken in the year named by a date
 * item's path. Rows are read from MediaStore ten per page, and each row becomes a
 * MediaItemUSBVideo or MediaItemUSBImage. Each item is appended to the shared results vector and
 * queued: videos go to the owner's player and pictures to BrowsingManager, both under the item's
 * parcel UUID. Every page is followed by a "Media_object_updated" broadcast, and the loop ends on
 * a short or failed page or once owner.isDisplayable returns false for the item. A closing
 * showError call reports LOAD_COMPLETE with the total from countRows.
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
 * Loads the media taken in the year of a date item, ten rows at a time.
 */
class YearItemLoader extends Thread {
    final ContentResolver resolver;
    /**
     * Must be a MediaSource, for its year path, and a PlayerController, for the completion call.
     */
    final MediaObject item;
    /**
     * Shared with the creator; items are appended page by page, and each page is added before its
     * broadcast.
     */
    final Vector results;
    /**
     * Supplies countRows, isDisplayable, the Context for broadcasts and the player queue for
     * videos.
     */
    final MediaStoreHelper owner;

    YearItemLoader(MediaStoreHelper mediaStoreHelper, MediaObject item, ContentResolver resolver, Vector results) {
        super();
        this.owner = mediaStoreHelper;
        this.item = item;
        this.resolver = resolver;
        this.results = results;
    }

    /**
     * Returns at once for a media type other than VIDEO or PICTURE, with no broadcast and no
     * completion call.
     */
    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        Intent broadcastIntent = new Intent("Media_object_updated");
        broadcastIntent.putExtra("ID", item.getParcelUuid());

        final ContentResolver resolver = this.resolver;
        // Holds the countRows total that is reported at completion, independent of how many rows
        // the pages add.
        int totoalItems;
        MediaType mediaType = item.getMediaType();

        final Uri queryUri;
        final String[] projection;

        switch (mediaType) {
            case VIDEO:
                queryUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                // Video rows add a UTC "YYYY-MM-DD" date and the millisecond duration as
                // "HH-MM-SS"; for example, 600000 ms gives "00-10-00".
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

        final String selection = "strftime(\"%Y\", (" + MediaStore.MediaColumns.DATE_TAKEN + "/1000), \"unixepoch\")=?";
        // The whole path is the year argument, e.g. "2021", compared as text with strftime's %Y
        // output.
        final String[] selectionArgs = { ((MediaSource)item).getPath() };
        totoalItems = owner.countRows(resolver, selection, selectionArgs, sortOrder, projection, queryUri);

        boolean lastBatch = false;
        // batcher is the row offset of the next page and grows by ten after each full page.
        long batcher = 0;
        // isDisplayable is checked before every page. A cancelled load completes the current page
        // and then stops.
        while (!lastBatch && owner.isDisplayable(item)) {

            Cursor sourcecursor = null;
            // The limit parameter uses SQLite's "offset,count" form, so batcher 30 gives "30,10",
            // which covers rows 31 through 40.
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
                                // Video items take the row's _ID text as their thumbnail value.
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
                                // Pictures look up a thumbnail path from their _ID through
                                // MediaStoreHelper's static helper.
                                thumbnail = MediaStoreHelper.getThumbnailPath(photoIndex, resolver);
                                ((MediaItemUSBImage) mediaItem).setDate(datetaken);
                                mediaItem.setTitle(title);
                                mediaItem.setFilePath(url);
                                mediaItem.loadThumbnail();
                                item.selectable = true;
                                break;
                        }
                        // mediaItem cannot be null here, because the early default return leaves only
                        // video and picture.
                        mediaItem.setThumbnailPath(thumbnail);

                        // Each item is appended before it is queued, so results and the queues
                        // keep the same order.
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
                    // A page with fewer than ten rows is the last. With 35 rows the offsets run 0,
                    // 10, 20 and 30, and the 5-row fourth page ends the loop; exactly 30 rows need
                    // a fourth, empty query.
                    if (count < 10) {
                        lastBatch = true;
                    } else
                        batcher += 10;
                    sourcecursor.close();
                }
            } catch (Exception e) {
                // Any error while reading a page, such as a missing column, is logged and ends
                // paging.
                Logger.logError("Exception " + e);
                // Closes the cursor when the error came before the normal close above.
                if (sourcecursor != null) {
                    sourcecursor.close();
                }
                lastBatch = true;
            }
            // Sent after every page, failed and empty ones included.
            owner.context.sendBroadcast(broadcastIntent);
        }
        ((PlayerController) item).showError(MediaConstants.LOAD_COMPLETE, totoalItems);
    }
}
