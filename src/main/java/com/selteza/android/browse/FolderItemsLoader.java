/*
 * Lists the videos or pictures of one MediaStore bucket in pages of ten on a background thread.
 * The parent's media type chooses the content URI, the projection and the sort. The parent's path,
 * read as a MediaSource, supplies the bucket id to match. Each row becomes a video or image item,
 * gets a thumbnail path, is added to the shared results vector and is then handed on: videos go to
 * the owner's player and pictures go to BrowsingManager. A broadcast follows every page, and when
 * paging ends the item, as a PlayerController, receives the status and the row count counted
 * before paging.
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
import com.selteza.android.browsing.BrowsingManager;
import com.selteza.android.mediaplayer.interfaces.PlayerController;
import com.selteza.android.structure.MediaItemUSB;
import com.selteza.android.structure.MediaItemUSBImage;
import com.selteza.android.structure.MediaItemUSBVideo;
import com.selteza.android.structure.MediaObject;
import com.selteza.android.structure.MediaSource;

import java.util.Vector;

class FolderItemsLoader extends Thread {

    final MediaObject item;
    final Vector results;
    final ContentResolver resolver;
    final MediaStoreHelper owner;

    FolderItemsLoader(final MediaStoreHelper owner, final MediaObject item, final ContentResolver resolver, final Vector results) {
        this.owner=owner;
        this.item = item;
        this.resolver = resolver;
        this.results = results;
    }

    public void run() {

        int viewPortCapacity = 10;
        String _error = MediaConstants.RESULT_DONE;
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        boolean allLoaded = false;
        long offset = 0;
        Uri uri = null;
        Cursor mediaList = null;
        String selection = null;
        String projections[] = null;
        String selectionArgs[];
        final Intent intent = new Intent("Media_object_updated");
        intent.putExtra("ID", item.getParcelUuid());

        String sort = null;
        MediaConstants.MediaType mediaType = item.getMediaType();

                // Only VIDEO and PICTURE are handled. For any other type, uri and projections stay
                // null; provided countRows returns, the first uri.buildUpon() call throws inside
                // the try and ends the loop after one broadcast.
                switch (mediaType) {
                    case VIDEO:
                        uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        projections = new String[]{MediaStore.Video.Media.TITLE,
                                MediaStore.Video.Media.DATA,
                                MediaStore.Video.Media._ID,
                                "strftime(\"%Y-%m-%d\", (" + MediaStore.Video.Media.DATE_TAKEN + "/1000), \"unixepoch\") as date"
                        };
                        selection = MediaStore.Video.Media.BUCKET_ID + "=?";
                        sort = MediaStore.Video.Media.TITLE + " asc";
                        break;
                    case PICTURE:
                        uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        projections = new String[]{MediaStore.Images.Media.TITLE,
                                MediaStore.Images.Media.DATA,
                                MediaStore.Images.Media._ID,
                                "strftime(\"%Y-%m-%d\", (" + MediaStore.Images.Media.DATE_TAKEN + "/1000), \"unixepoch\") as date",
                                MediaStore.Images.Media.ORIENTATION,
                        };
                        selection = MediaStore.Images.Media.BUCKET_ID + "=?";
                        sort = MediaStore.Images.Media.TITLE + " asc";
                        break;
                }


        // Set after the switch, so both media types bind the bucket id from the parent's path to
        // the "=?" placeholder.
        selectionArgs = new String[]{((MediaSource) item).getPath()};
        // Counted once, with the same filter, before paging starts.
        int totalAvailableItems = owner.countRows(resolver, selection, selectionArgs, sort, projections, uri);
        // Load page by page until a short page arrives or the browse is no longer wanted
        while (!allLoaded && owner.isDisplayable(item)) {
            try {
                Uri newURI = uri.buildUpon()
                        .appendQueryParameter("limit", offset + "," + viewPortCapacity)
                        .build();
                try {
                    mediaList = resolver.query(newURI, projections, selection, selectionArgs, sort);
                } catch (Exception e) {
                    Logger.logError("Exception ");
                    mediaList = null;
                }
                if (mediaList != null) {
                    int count = mediaList.getCount();

                    // Declared outside the row loop and given a new item for each row by the type
                    // switch.
                    MediaItemUSB usbItem = null;
                    for (int i = 0; i < count; i++) {
                        mediaList.moveToPosition(i);
                        String albumUri = null;
                        // In both branches the first three projection entries are plain column
                        // names, so they can also be used to look up the cursor columns.
                        int titleIndex = mediaList.getColumnIndexOrThrow(projections[0]);
                        int dataIndex = mediaList.getColumnIndexOrThrow(projections[1]);
                        int idIndex = mediaList.getColumnIndexOrThrow(projections[2]);
                        int dateIndex = mediaList.getColumnIndexOrThrow("date");

                        String title = mediaList.getString(titleIndex);
                        String data = mediaList.getString(dataIndex);
                        String id = mediaList.getString(idIndex);
                        String date = mediaList.getString(dateIndex);

                        switch (mediaType) {
                            case VIDEO:
                                usbItem = new MediaItemUSBVideo();
                                ((MediaItemUSBVideo) usbItem).setDate(date);
                                usbItem.setTitle(title);
                                usbItem.setFilePath(data);
                                usbItem.loadThumbnail();
                                // For videos, the row's _ID value itself becomes the thumbnail
                                // path; pictures get theirs through
                                // MediaStoreHelper.getThumbnailPath.
                                albumUri = id;
                                break;
                            case PICTURE:
                                usbItem = new MediaItemUSBImage();
                                albumUri = MediaStoreHelper.getThumbnailPath(id, resolver);
                                ((MediaItemUSBImage) usbItem).setDate(date);
                                usbItem.setTitle(title);
                                usbItem.setFilePath(data);
                                usbItem.loadThumbnail();
                                break;
                        }
                        usbItem.setThumbnailPath(albumUri);
                        results.add(usbItem);

                        switch (mediaType) {
                            case VIDEO:
                                // Videos go to the owner's player with the item first and the UUID
                                // second, the reverse of the argument order of
                                // BrowsingManager.enqueue below; the flag marks the parent as
                                // playable.
                                owner.player.enqueue(usbItem, item.getParcelUuid());
                                item.playable = true;
                                break;
                            case PICTURE:
                                BrowsingManager.enqueue(item.getParcelUuid(), usbItem);
                                item.selectable = true;
                                break;
                        }

                    }

                    // A full page of ten may have more rows behind it, so the offset moves forward
                    // by ten; a shorter page ends the loop.
                    if (count < 10) {
                        allLoaded = true;
                    } else {
                        offset += 10;
                    }

                    mediaList.close();
                } else {
                    allLoaded = true;
                }
            } catch (Exception e) {
                // A failure anywhere in the page closes the cursor, if one was obtained, and ends
                // paging.
                if (mediaList != null) {
                    mediaList.close();
                }
                allLoaded = true;
            }
            owner.context.sendBroadcast(intent);

        }
        ((PlayerController) item).showError(_error, totalAvailableItems);
    }
}
