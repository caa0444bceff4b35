/*
 * Runs on a background thread to turn a year-month date item into one child entry per day that has
 * video or picture rows in MediaStore. The item's path, such as "2021-07", supplies the year and
 * month that are matched against DATE_TAKEN. One grouped query returns a row count per day, and
 * each row becomes a DATE-kind MediaSource appended to the shared results vector. A
 * "Media_object_updated" broadcast carrying the item's parcel UUID then signals listeners, and
 * showError on the item reports LOAD_COMPLETE with the count from countRows. Nothing happens until
 * the creator calls start().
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
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.interfaces.PlayerController;
import com.selteza.android.structure.MediaObject;
import com.selteza.android.structure.MediaSource;

import java.util.Vector;

/**
 * Groups the media taken in the month of a date item by day.
 */
class DayGroupLoader extends Thread {
    final ContentResolver resolver;
    /**
     * Must be both a MediaSource and a PlayerController, since run casts it to each.
     */
    final MediaObject item;
    /**
     * Shared with the creator; run only appends day entries to it.
     */
    final Vector results;
    /**
     * Supplies countRows and the Context used for the broadcast.
     */
    final MediaStoreHelper owner;

    DayGroupLoader(MediaStoreHelper mediaStoreHelper, MediaObject item, ContentResolver resolver, Vector results) {
        super();
        this.owner = mediaStoreHelper;
        this.item = item;
        this.resolver = resolver;
        this.results = results;
    }

    /**
     * Chooses the content URI and the child flow path from the media type, then queries and
     * appends one entry per day. A media type other than VIDEO or PICTURE returns at once, with no
     * broadcast and no completion call.
     */
    @Override
    public void run() {
        // Background priority keeps the MediaStore query from competing with the UI thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        Intent broadcastIntent = new Intent("Media_object_updated");
        broadcastIntent.putExtra("ID", item.getParcelUuid());

        final ContentResolver resolver = this.resolver;
        int itemCount;
        MediaType mediaType = item.getMediaType();

        final Uri queryUri;
        final String[] projection;
        BrowseRoot rootPath;

        switch (mediaType) {
            case VIDEO:
                queryUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                projection = new String[] {
                        "COUNT(*) as items, strftime(\"%d\", (" + MediaStore.MediaColumns.DATE_TAKEN + "/1000), \"unixepoch\") as day" };
                // A source-rooted month flow path yields the source-rooted day path; any other
                // flow path yields the plain video day path.
                rootPath = (item.getFlowPath() == BrowseRoot.ROOT_SOURCE_VIDEO_BY_DATE_BY_YEAR_BY_MONTH)
                    ? BrowseRoot.ROOT_SOURCE_VIDEO_BY_DATE_BY_YEAR_BY_MONTH_BY_DAY
                    : BrowseRoot.ROOT_VIDEO_BY_DATE_BY_YEAR_BY_MONTH_BY_DAY;
                break;
            case PICTURE:
                queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                projection = new String[] {
                        "COUNT(*) as items, strftime(\"%d\", (" + MediaStore.MediaColumns.DATE_TAKEN + "/1000), \"unixepoch\") as day" };
                rootPath = (item.getFlowPath() == BrowseRoot.ROOT_SOURCE_PICTURE_BY_DATE_BY_YEAR_BY_MONTH)
                    ? BrowseRoot.ROOT_SOURCE_PICTURE_BY_DATE_BY_YEAR_BY_MONTH_BY_DAY
                    : BrowseRoot.ROOT_PICTURE_BY_DATE_BY_YEAR_BY_MONTH_BY_DAY;
                break;
            default:
                return;
        }

        // Path "2021-07" splits into year "2021" and month "07". The month must be two digits,
        // because the arguments are compared as text with strftime's zero-padded %m output.
        String year = ((MediaSource) item).getPath().split("-")[0];
        String month = ((MediaSource) item).getPath().split("-")[1];

        // the selection closes the provider's WHERE clause to group the rows by day
        final String selection = "strftime(\"%Y\", (" + MediaStore.MediaColumns.DATE_TAKEN + "/1000), \"unixepoch\")=?"
                + " and strftime(\"%m\", ("+MediaStore.MediaColumns.DATE_TAKEN+"/1000), \"unixepoch\")=?"
                + " ) group by ( day ";
        final String[] selectionArgs = { year, month };
        // This count is used only in the completion call at the end; the entries themselves come
        // from the query below.
        itemCount = owner.countRows(resolver, selection, selectionArgs, null, projection, queryUri);

        Cursor sourcecursor = null;
        // A thrown query is only logged and leaves the cursor null, so no entries are added, but
        // the broadcast and completion call still happen.
        try {
            // Sorting the zero-padded day text puts later days first, e.g. "31" before "05".
            sourcecursor = resolver.query(queryUri, projection, selection, selectionArgs, "day desc");
        } catch (Exception e) {
            Logger.logError("Exception ");
        }
        if (sourcecursor != null) {
            int count = sourcecursor.getCount();
            for (int i = 0; i < count; i++) {
                sourcecursor.moveToPosition(i);
                MediaSource dayEntry = new MediaSource(
                        mediaType,
                        ItemKind.DATE
                );
                // The title is the day and its row count, e.g. "05 (12)".
                StringBuilder szTemp = new StringBuilder();
                szTemp.append(sourcecursor.getString(sourcecursor.getColumnIndexOrThrow("day")));
                szTemp.append(" (");
                szTemp.append(sourcecursor.getString(sourcecursor.getColumnIndexOrThrow("items")));
                szTemp.append(")");

                // The URL extends the parent path by the day, e.g. "2021-07-05", the
                // year-month-day form that DayItemLoader splits on "-".
                String rowValue = "";
                rowValue += year;
                rowValue += "-";
                rowValue += month;
                rowValue += "-";
                rowValue += sourcecursor.getString(sourcecursor.getColumnIndexOrThrow("day"));
                dayEntry.setTitle(szTemp.toString());
                dayEntry.setUrl(rowValue);
                dayEntry.setFlowPath(rootPath);
                // The flags are set on the parent item, not on the new entry, marking it as
                // holding pictures to select or videos to play.
                if (dayEntry.getMediaType() == MediaType.PICTURE)
                    item.selectable = true;
                else
                if (dayEntry.getMediaType() == MediaType.VIDEO)
                    item.playable = true;
                results.add(dayEntry);
            }
            sourcecursor.close();
        }
        // Sent once after all entries are added, whether or not the query succeeded.
        owner.context.sendBroadcast(broadcastIntent);
        ((PlayerController) item).showError(MediaConstants.LOAD_COMPLETE, itemCount);
    }
}
