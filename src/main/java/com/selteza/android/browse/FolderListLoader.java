/*
 * Lists the MediaStore buckets that hold videos or pictures, with one folder entry per bucket and
 * its item count, using a single unpaged query on a background thread. The parent's media type
 * chooses the content URI, and the parent's flow path chooses the flow path given to each new
 * folder. Rows are added to the shared results vector. One broadcast tagged with the parent's
 * parcel UUID follows, and the parent, as a PlayerController, then receives the status and the
 * count from owner.countRows.
 */
package com.selteza.android.browse;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;

import com.selteza.android.constants.MediaConstants;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.interfaces.PlayerController;
import com.selteza.android.structure.MediaObject;
import com.selteza.android.structure.MediaSource;

import java.util.Vector;

class FolderListLoader extends Thread {

    final MediaObject item;
    final Vector results;
    final ContentResolver resolver;
    final MediaStoreHelper owner;

    FolderListLoader(final MediaStoreHelper owner, final MediaObject item, final ContentResolver resolver, final Vector results) {
        this.owner=owner;
        this.item = item;
        this.resolver = resolver;
        this.results = results;
    }

    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        String error = MediaConstants.RESULT_DONE;
        final Intent intent = new Intent("Media_object_updated");
        intent.putExtra("ID", item.getParcelUuid());

        Uri uri = null;
        Cursor mediaList = null;
        String selection = null;
        String projections[];
        MediaConstants.MediaType mediaType = item.getMediaType();
        MediaConstants.BrowseRoot next = null;
        String sort = null;


                switch (mediaType) {
                    case VIDEO:
                        uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        // A parent on the source-level video albums node leads to the source-level
                        // album node; any other parent leads to ROOT_VIDEO_ALBUMS_ALBUM.
                        next = ((item.getFlowPath() == MediaConstants.BrowseRoot.ROOT_SOURCE_VIDEO_ALBUMS) ? MediaConstants.BrowseRoot.ROOT_SOURCE_VIDEO_ALBUMS_ALBUM : MediaConstants.BrowseRoot.ROOT_VIDEO_ALBUMS_ALBUM);
                        // Closes the WHERE clause early so that rows are grouped per bucket
                        selection = MediaStore.Video.Media.BUCKET_ID + "!=0) GROUP BY ( " + MediaStore.Video.Media.BUCKET_ID;
                        // Once the provider wraps the selection in its parentheses, the clause
                        // reads "(bucket_id!=0) GROUP BY ( bucket_id)", which gives one row per
                        // non-zero bucket; the buckets are then ordered by display name.
                        sort = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " asc";
                        // A single projection entry holds three comma-separated expressions. They
                        // join the SELECT list as written and produce the columns items,
                        // bucketName and bucketId that are read below.
                        projections = new String[]{"COUNT(*) as " + "items, "
                                + MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " as bucketName, "
                                + MediaStore.Video.Media.BUCKET_ID + " as bucketId"
                        };
                        break;

                    case PICTURE:
                        uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        // The same choice for pictures: the source-level picture albums node leads
                        // to its album node, and any other parent leads to
                        // ROOT_PICTURE_ALBUMS_ALBUM.
                        next = ((item.getFlowPath() == MediaConstants.BrowseRoot.ROOT_SOURCE_PICTURE_ALBUMS) ? MediaConstants.BrowseRoot.ROOT_SOURCE_PICTURE_ALBUMS_ALBUM : MediaConstants.BrowseRoot.ROOT_PICTURE_ALBUMS_ALBUM);
                        // Closes the WHERE clause early so that rows are grouped per bucket
                        selection = MediaStore.Images.Media.BUCKET_ID + "!=0) GROUP BY ( " + MediaStore.Images.Media.BUCKET_ID;
                        sort = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " asc";
                        projections = new String[]{"COUNT(*) as " + "items, "
                                + MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " as bucketName, "
                                + MediaStore.Images.Media.BUCKET_ID + " as bucketId"
                        };
                        break;
                    default:
                        // For other media types uri stays null and the projection holds one null
                        // entry. A query exception is logged and reported as the result.
                        projections = new String[]{null};
                        break;
                }
                // Uses the same grouped selection, with null arguments because the filter binds no
                // values.
                int totalAvailableItems = owner.countRows(resolver, selection, null, sort, projections, uri);

                try {
                    // This query has no limit parameter, so every bucket arrives in one cursor.
                    mediaList = resolver.query(uri, projections, selection, null, sort);
                } catch (Exception e) {
                    Logger.logError("Exception " + e);
                    // The exception text replaces RESULT_DONE; mediaList stays null, so no folders
                    // are added.
                    error = e.toString();
                }
                if (mediaList != null) {
                    int count = mediaList.getCount();
                    for (int i = 0; i < count; i++) {
                        mediaList.moveToPosition(i);
                        MediaSource mediaFolder = new MediaSource(mediaType, MediaConstants.ItemKind.FOLDER);
                        int idIndex = mediaList.getColumnIndexOrThrow("bucketId");
                        int titleIndex = mediaList.getColumnIndexOrThrow("bucketName");
                        int countIndex = mediaList.getColumnIndexOrThrow("items");


                        String id = mediaList.getString(idIndex);
                        // The title ends with the count, so a bucket named "Camera" that holds 12
                        // items reads "Camera (12)".
                        String title = mediaList.getString(titleIndex) + " (" + mediaList.getString(countIndex) + ")";

                        mediaFolder.setTitle(title);
                        // The bucket id becomes the folder's URL.
                        mediaFolder.setUrl(id);
                        mediaFolder.setFlowPath(next);
                        // Marks the parent as playable for video folders or as selectable for
                        // picture folders, once for each row.
                        if (mediaFolder.getMediaType() == MediaConstants.MediaType.VIDEO)
                            item.playable = true;
                        else if (mediaFolder.getMediaType() == MediaConstants.MediaType.PICTURE)
                            item.selectable = true;
                        results.add(mediaFolder);
                    }
                    mediaList.close();

                }

        // Sent once, whether or not the query succeeded.
        owner.context.sendBroadcast(intent);

        ((PlayerController) item).showError(error, totalAvailableItems);
    }
}
