/*
 * Queues a media item for download through Android's DownloadManager into an "avia" folder under
 * the public Music, Movies or Pictures directory, chosen by the item's media type, and then opens
 * the system downloads screen. downloadItem builds the request from the item's display path and
 * title, adjusting the file name per provider. Before opening the screen it calls
 * rememberDownloadSource, which stores the description of Facebook or DLNA pictures in private
 * preferences keyed by the final file name.
 */
package com.selteza.android.sync;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.selteza.android.dlnaserver.MimeTypes;
import com.selteza.android.constants.MediaConstants;
import com.selteza.android.structure.MediaItemDLNAImage;
import com.selteza.android.structure.MediaItemFBImage;
import com.selteza.android.structure.MediaObject;

import java.io.File;

public final class MediaDownloader {
    private static DownloadManager downloadManager;

    /**
     * Each folder gets its own try block so a failure on one public directory does not stop the
     * other two; the mkdirs result is not checked.
     */
    public static void createAviaDirectories() {
        try {
            (new File(Environment
                    .getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_MUSIC).getAbsolutePath()
                    + "/avia")).mkdirs();
        } catch (Exception e) {}

        try {
            (new File(Environment
                    .getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_MOVIES).getAbsolutePath()
                    + "/avia")).mkdirs();
        } catch (Exception e) {}

        try {
            (new File(Environment
                    .getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES).getAbsolutePath()
                    + "/avia")).mkdirs();
        } catch (Exception e) {}
    }

    @SuppressLint("NewApi")
    public static void downloadItem(MediaObject seltezaMediaItem, Context context) {

        // This runs before the null checks, so the folders are created even when the item is then
        // rejected.
        createAviaDirectories();

        if (seltezaMediaItem == null)
            return;

        if (seltezaMediaItem.getDisplayPath(true) == null) {
            return;
        }

        downloadManager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);

        // Mime type and extension come from the file path, while the download source is the
        // display path.
        String origname=seltezaMediaItem.getFilePath();
        String mt = MimeTypes.getMimeType(origname);
        String ext = MimeTypes.getExtension(origname);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(seltezaMediaItem
                .getDisplayPath(true)));

        String fileName = seltezaMediaItem.getTitle();
        String fileType = "";

        // Only audio, video and picture items are downloaded; any other media type returns without
        // enqueueing.
        switch (seltezaMediaItem.getMediaType()) {
            case AUDIO:
                fileType = Environment.DIRECTORY_MUSIC;
                break;
            case VIDEO:
                fileType = Environment.DIRECTORY_MOVIES;
                break;
            case PICTURE:
                fileType = Environment.DIRECTORY_PICTURES;
                break;
            default:
                return;
        }

        boolean downloadByGingerbread = (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1);

        if (downloadByGingerbread && seltezaMediaItem.getProvider().equals(MediaConstants.SourceType.DROPBOX)) {
            // On API 10 or older, Dropbox titles keep only word characters and dots, so "My
            // Song!.mp3" becomes "My_Song_.mp3".
            fileName = fileName.replaceAll("[^\\w\\.]", "_");
        }

        if (seltezaMediaItem.getProvider().equals(MediaConstants.SourceType.FACEBOOK)
                && "PICTURE".equals(seltezaMediaItem.getMediaType().toString())) {
            // Facebook picture titles also lose their dots, so "Beach day.2" becomes
            // "Beach_day_2".
            fileName = fileName.replaceAll("[^\\w]", "_");
        }

        // The extension is appended only for non-Dropbox items with a non-empty extension: title
        // "holiday" with "jpg" lands at Pictures/avia/holiday.jpg, while Dropbox titles are used
        // as they are.
        if (ext != null && !ext.isEmpty() && !seltezaMediaItem.getProvider().equals(MediaConstants.SourceType.DROPBOX)) {
            fileName += "." + ext;
            request.setDestinationInExternalPublicDir(fileType, "avia/" + fileName);
        } else {
            request.setDestinationInExternalPublicDir(fileType, "avia/"+fileName);
        }

        if (mt != null)
            request.setMimeType(mt);

        // any network type except mobile
        request.setAllowedNetworkTypes(~DownloadManager.Request.NETWORK_MOBILE);

        request.setAllowedOverRoaming(false);
        request.setDescription("aVia downloads");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        }

        downloadManager.enqueue(request);

        Intent intent = new Intent();
        // The new-task flag is needed because the context passed in need not be an Activity, and
        // starting an activity from a non-Activity context requires it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);

        // The key is the final file name, including any appended extension, so it matches the
        // destination name set above.
        rememberDownloadSource(seltezaMediaItem, context, fileName);

        context.startActivity(intent);
    }

    /**
     * Only Facebook or DLNA pictures are recorded, and such items must be a MediaItemFBImage or
     * MediaItemDLNAImage or the cast throws ClassCastException; other items write nothing.
     */
    public static void rememberDownloadSource(MediaObject item, Context context, String filename) {
        SharedPreferences.Editor editor = context.getSharedPreferences("com.selteza.android.download.file.device.type", Context.MODE_PRIVATE).edit();

        if (null == editor)
            return;

        String provider = item.getProvider().toString();
        if ("FACEBOOK".equals(provider)) {
            if (item.getMediaType() == MediaConstants.MediaType.PICTURE) {
                editor.putString(filename,
                                 ((MediaItemFBImage)item).getDescription());
            }
        } else if ("DLNA".equals(provider)) {
            if (item.getMediaType() == MediaConstants.MediaType.PICTURE) {
                String description = ((MediaItemDLNAImage)item).getDescription();
                editor.putString(filename, description);
            }
        }

        editor.apply();
    }
}
