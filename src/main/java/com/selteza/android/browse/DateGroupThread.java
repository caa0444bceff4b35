package com.selteza.android.browse;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;

import com.selteza.android.constants.MediaConstants;
import com.selteza.android.constants.MediaConstants.BrowseRoot;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.constants.MediaConstants.ItemKind;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.interfaces.PlayerController;
import com.selteza.android.structure.MediaObject;
import com.selteza.android.structure.MediaSource;

import java.util.Vector;

/**
 * Groups the local pictures or videos by the year they were taken and adds one entry per year.
 */
class DateGroupThread extends Thread {
    /** The helper that started this thread. */
    final MediaStoreHelper outer;

    /** The item being filled. */
    final MediaObject item;

    /** The type. */
    final MediaType type;

    /** The content resolver. */
    final ContentResolver resolver;

    /** The items. */
    final Vector results;

    /**
     * Instantiates a new date group thread.
     * 
     * @param outer
     *            the helper that started this thread
     * @param parent
     *            the item being filled
     * @param media_type
     *            the media_type
     * @param content_resolver
     *            the content_resolver
     * @param yearEntries
     *            the list the year entries are added to
     */
    DateGroupThread(final MediaStoreHelper outer, MediaObject parent, MediaType media_type, ContentResolver content_resolver,
            Vector yearEntries) {
        this.outer = outer;
        item = parent;
        this.type = media_type;
        this.resolver = content_resolver;
        results = yearEntries;
    }

    /**
     * Run.
     */
    @Override
    public void run() {

        // Background priority keeps this grouping query from competing with the UI thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        Uri uri = null;
        int total = 0;
        Intent intent = new Intent("Media_object_updated");
        intent.putExtra("ID", item.getParcelUuid());
        Cursor cursor = null;
        String error = MediaConstants.LOCAL_SOURCE_ID;

        String[] cols = null;

        BrowseRoot sendSource = null;
        switch (type) {
            case VIDEO:
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                // datetaken is in milliseconds, and dividing by 1000 gives the seconds strftime
                // expects. For example, datetaken 86400000 gives datetaken1 "86400" and year
                // "1970".
                cols = new String[] {
                    "COUNT(*) as items, "
                            + "strftime(\"%Y\", (datetaken/1000), \"unixepoch\") as year,"
                            + "strftime(\"%s\", (datetaken/1000), \"unixepoch\") as datetaken1, datetaken"
                };

                // Children of the source-by-date root get the source variant of the by-year path,
                // and all other parents get the plain variant.
                sendSource =
                        item.getFlowPath() == BrowseRoot.ROOT_SOURCE_VIDEO_BY_DATE ? BrowseRoot.ROOT_SOURCE_VIDEO_BY_DATE_BY_YEAR
                                : BrowseRoot.ROOT_VIDEO_BY_DATE_BY_YEAR;
                break;
            case PICTURE:
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                cols = new String[] {
                    "COUNT(*) as items, "
                            + "strftime(\"%Y\", (datetaken/1000), \"unixepoch\") as year,"
                            + "strftime(\"%s\", (datetaken/1000), \"unixepoch\") as datetaken1"
                };

                sendSource =
                        item.getFlowPath() == BrowseRoot.ROOT_SOURCE_PICTURE_BY_DATE ? BrowseRoot.ROOT_SOURCE_PICTURE_BY_DATE_BY_YEAR
                                : BrowseRoot.ROOT_PICTURE_BY_DATE_BY_YEAR;

                break;

            default:
                return;
        }
        // The provider wraps the selection in parentheses, so this text closes the WHERE clause
        // after bucket_id!=0, adds GROUP BY year, and leaves "( year" for the provider's own
        // closing parenthesis. The result is one row per year. total is counted with the same
        // selection and columns as the query below.
        total =
                outer.countRows(resolver, "bucket_id!=0) GROUP BY ( year ", null, null, cols, uri);

        try {
            cursor =
                    resolver.query(uri, cols, "bucket_id!=0) GROUP BY ( year ", null,
                            "year desc");
        } catch (Exception e) {
            Logger.logWarning("Exception " + e);
            error = e.toString();
        }

        // If the query threw or returned null, no entries are added, but the broadcast and
        // showError still run; a query that threw is reported as the result.
        if (cursor != null) {

            int rows = cursor.getCount();
            for (int i = 0; i < rows; i++) {
                cursor.moveToPosition(i);

                MediaSource e = new MediaSource(type, ItemKind.DATE);
                String stringYear;
                // a zero date means the item has no date taken
                if (cursor.getInt(cursor.getColumnIndexOrThrow("datetaken1")) != 0) {
                    stringYear = cursor.getString(cursor.getColumnIndexOrThrow("year")) + " ("
                            + cursor.getString(cursor.getColumnIndexOrThrow("items")) + ")";
                } else {
                    stringYear = "Unknown (" + cursor.getString(cursor.getColumnIndexOrThrow("items")) + ")";
                }
                // The raw year, not the labelled title, is stored as the URL. For example, year
                // "1999" with 12 items gets title "1999 (12)" and URL "1999".
                String year = cursor.getString(cursor.getColumnIndexOrThrow("year"));
                e.setTitle(stringYear);
                e.setUrl(year);
                e.setFlowPath(sendSource);
                // The flag is set on the parent item, not the year entry, and only when at least
                // one row exists.
                if (e.getMediaType() == MediaType.PICTURE) {
                    item.selectable = true;
                } else if (e.getMediaType() == MediaType.VIDEO) {
                    item.playable = true;
                }
                results.add(e);

            }
            cursor.close();
        }
        // The broadcast is sent only after all year entries have been added.
        outer.context.sendBroadcast(intent);
        ((PlayerController) item).showError(error, total);

    }
}
