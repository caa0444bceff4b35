/*
 * Runs on a background thread to turn a year date item into one child entry per month that has
 * video or picture rows in MediaStore. The item's path, a year such as "2021", is matched against
 * the year of DATE_TAKEN in a single grouped query that returns a row count per month. Each row
 * becomes a DATE-kind MediaSource with the localized month name and count as its title and a
 * "year-month" URL, and it is appended to the shared results vector. A "Media_object_updated"
 * broadcast with the item's parcel UUID then signals listeners, and showError on the item reports
 * LOAD_COMPLETE with the count from countRows.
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
import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.interfaces.PlayerController;
import com.selteza.android.structure.MediaObject;
import com.selteza.android.structure.MediaSource;

import java.util.Vector;

/**
 * Groups the media taken in the year of a date item by month.
 */
class MonthGroupLoader extends Thread {
    final ContentResolver resolver;
    /**
     * Must be a MediaSource and a PlayerController, since run casts it to both.
     */
    final MediaObject item;
    /**
     * Shared with the creator; run only appends month entries to it.
     */
    final Vector results;
    /**
     * Supplies countRows and the Context used for month-name strings and the broadcast.
     */
    final MediaStoreHelper owner;

    MonthGroupLoader(MediaStoreHelper mediaStoreHelper, MediaObject item, ContentResolver resolver, Vector results) {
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
        // Background priority keeps the query from competing with the UI thread.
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
                        "COUNT(*) as items, strftime(\"%m\", (" + MediaStore.MediaColumns.DATE_TAKEN + "/1000), \"unixepoch\") as month" };
                // A source-rooted year flow path yields the source-rooted month path; any other
                // flow path yields the plain one.
                rootPath = (item.getFlowPath() == BrowseRoot.ROOT_SOURCE_VIDEO_BY_DATE_BY_YEAR)
                    ? BrowseRoot.ROOT_SOURCE_VIDEO_BY_DATE_BY_YEAR_BY_MONTH
                    : BrowseRoot.ROOT_VIDEO_BY_DATE_BY_YEAR_BY_MONTH;
                break;
            case PICTURE:
                queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                projection = new String[] {
                        "COUNT(*) as items, strftime(\"%m\", (" + MediaStore.MediaColumns.DATE_TAKEN + "/1000), \"unixepoch\") as month" };
                rootPath = (item.getFlowPath() == BrowseRoot.ROOT_SOURCE_PICTURE_BY_DATE_BY_YEAR)
                    ? BrowseRoot.ROOT_SOURCE_PICTURE_BY_DATE_BY_YEAR_BY_MONTH
                    : BrowseRoot.ROOT_PICTURE_BY_DATE_BY_YEAR_BY_MONTH;
                break;
            default:
                return;
        }

        // the selection closes the provider's WHERE clause to group the rows by month
        final String selection = "strftime(\"%Y\", (" + MediaStore.MediaColumns.DATE_TAKEN + "/1000), \"unixepoch\")=?"
                + " ) group by ( month ";
        // The whole path is the year argument, so it must be text equal to strftime's %Y output,
        // e.g. "2021".
        final String[] selectionArgs = { ((MediaSource)item).getPath() };

        // This count is used only in the completion call; the entries come from the query below.
        itemCount = owner.countRows(resolver, selection, selectionArgs, null, projection, queryUri);

        Cursor sourcecursor = null;
        // A thrown query is only logged and leaves the cursor null, so nothing is added, but the
        // broadcast and completion call still happen.
        try {
            // Zero-padded month text sorts from December ("12") down to January ("01").
            sourcecursor = resolver.query(queryUri, projection, selection, selectionArgs, "month desc");
        } catch (Exception e) {
            Logger.logError("Exception ");
        }
        if (sourcecursor != null) {
            int count = sourcecursor.getCount();
            for (int i = 0; i < count; i++) {
                sourcecursor.moveToPosition(i);
                MediaSource monthEntry = new MediaSource(
                        mediaType,
                        ItemKind.DATE
                );
                StringBuilder szTemp = new StringBuilder();
                // The zero-padded month text is parsed as an integer, so "07" gives 7, which
                // selects the localized month name.
                int month = Integer.parseInt(sourcecursor.getString(sourcecursor.getColumnIndexOrThrow("month")));
                switch (month) {
                    case 1:
                        szTemp.append(owner.context.getResources().getString(R.string.january));
                        break;
                    case 2:
                        szTemp.append(owner.context.getResources().getString(R.string.february));
                        break;
                    case 3:
                        szTemp.append(owner.context.getResources().getString(R.string.march));
                        break;
                    case 4:
                        szTemp.append(owner.context.getResources().getString(R.string.april));
                        break;
                    case 5:
                        szTemp.append(owner.context.getResources().getString(R.string.may));
                        break;
                    case 6:
                        szTemp.append(owner.context.getResources().getString(R.string.june));
                        break;
                    case 7:
                        szTemp.append(owner.context.getResources().getString(R.string.july));
                        break;
                    case 8:
                        szTemp.append(owner.context.getResources().getString(R.string.august));
                        break;
                    case 9:
                        szTemp.append(owner.context.getResources().getString(R.string.september));
                        break;
                    case 10:
                        szTemp.append(owner.context.getResources().getString(R.string.october));
                        break;
                    case 11:
                        szTemp.append(owner.context.getResources().getString(R.string.november));
                        break;
                    case 12:
                        szTemp.append(owner.context.getResources().getString(R.string.december));
                        break;
                }
                // The title reads like "July (8)", the month name followed by that month's row
                // count.
                szTemp.append(" (");
                szTemp.append(sourcecursor.getString(sourcecursor.getColumnIndexOrThrow("items")));
                szTemp.append(")");

                // The URL joins the year and the two-digit month, e.g. "2021-07", the year-month
                // form that DayGroupLoader and MonthItemLoader split on "-".
                String rowValue = ((MediaSource) item).getPath();
                rowValue += "-";
                rowValue += sourcecursor.getString(sourcecursor.getColumnIndexOrThrow("month"));
                monthEntry.setTitle(szTemp.toString());
                monthEntry.setUrl(rowValue);
                monthEntry.setFlowPath(rootPath);
                // The flags are set on the parent item, not on the new entry, marking it as
                // holding pictures to select or videos to play.
                if (monthEntry.getMediaType() == MediaType.PICTURE)
                    item.selectable = true;
                else
                if (monthEntry.getMediaType() == MediaType.VIDEO)
                    item.playable = true;
                results.add(monthEntry);
            }
            sourcecursor.close();
        }
        // Sent once after all entries are added, even when the query failed.
        owner.context.sendBroadcast(broadcastIntent);
        ((PlayerController) item).showError(MediaConstants.LOAD_COMPLETE, itemCount);
    }
}
