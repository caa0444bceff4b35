/*
 * Turns an external ACTION_VIEW intent into a single MediaItem and plays it once through the
 * playback service. The MIME type picks a video, image or audio column projection, and
 * MediaStoreHelper looks up the Uri with that projection; when the type is missing or a wildcard,
 * it is first resolved from the Uri. The intent is emptied as soon as it has been read, so it
 * cannot start playback twice.
 */
package com.selteza.android.mediaplayer.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;

import com.selteza.android.constants.MediaConstants;
import com.selteza.android.logging.Logger;
import com.selteza.android.browse.MediaStoreHelper;
import com.selteza.android.mediaplayer.AviaTheApp;
import com.selteza.android.playbackservice.PlaybackService;
import com.selteza.android.structure.MediaItem;

/**
 * Handles the view/intent event via the {@link PlaybackService}.
 */
public final class ViewIntentHandler {

    /**
     * Helper to start media by intent from third party.
     *
     * @param application {@Link AviaTheApp}
     * @param intent The {@link Intent} from which the Uri should be extracted.
     * @param playbackService The {@link PlaybackService} to use.
     */
    public static void handleViewIntent(final AviaTheApp application, final Intent intent, PlaybackService playbackService) {
        MediaItem singleShotItem = null;
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_VIEW)) {
            final Uri uri = intent.getData();
            String type = intent.getType();

            if (type == null || type.toLowerCase().startsWith("*/")) {
                try {
                    type = com.ipaulpro.afilechooser.utils.FileUtils.getMimeType(AviaTheApp.getInstance().getApplicationContext(), uri);
                } catch (NullPointerException exception) {
                    Logger.logError("Cannot get mimetype for " + uri, exception);
                }
            }

            // Clear the intent so it is only handled once.
            intent.setAction("");
            // The Uri and type were already copied into locals, so clearing the intent loses
            // nothing; a later call with the same intent fails the ACTION_VIEW check.
            intent.setDataAndType(null, "");

            final MediaStoreHelper helper = new MediaStoreHelper(application);

            if (uri != null && type != null) {
                final String uriScheme = uri.getScheme();

                // Matching uses contains in the order video, image, audio, so "video/mp4" takes
                // the first branch. A type that matches none of them leaves singleShotItem null.
                if (type.contains("video")) {
                    // Dates and durations are stored in milliseconds, so they are divided by 1000
                    // before SQLite's strftime reads them as Unix seconds; a duration of 125000
                    // becomes "00-02-05" in formatted_duration.
                    final String[] projection = new String[] {
                            Video.VideoColumns.TITLE,
                            Video.VideoColumns.DATA,
                            Video.VideoColumns._ID,
                            "strftime(\"%Y/%m/%d\", ("
                                    + Video.VideoColumns.DATE_TAKEN
                                    + "/1000), \"unixepoch\") as date",
                            "strftime(\"%H-%M-%S\", ("
                                    + Video.VideoColumns.DURATION
                                    + "/1000), \"unixepoch\") as formatted_duration"};
                    singleShotItem = helper.getMediaItem(uri, projection,
                            MediaConstants.MediaType.VIDEO, application.getContentResolver(), uriScheme);
                } else if (type.contains("image")) {
                    // Images have no duration, so only the date column is formatted.
                    final String[] projection = new String[] {
                            Images.ImageColumns.TITLE,
                            Images.ImageColumns.DATA,
                            Images.ImageColumns._ID,
                            "strftime(\"%Y/%m/%d\", ("
                                    + Images.ImageColumns.DATE_TAKEN
                                    + "/1000), \"unixepoch\") as date"};
                    singleShotItem = helper.getMediaItem(uri, projection,
                            MediaConstants.MediaType.PICTURE, application.getContentResolver(), uriScheme);
                } else if (type.contains("audio")) {
                    final String[] projection = new String[] {
                            AudioColumns.TITLE,
                            AudioColumns.DATA,
                            AudioColumns.ALBUM_ID,
                            AudioColumns.ALBUM,
                            AudioColumns.ARTIST,
                            "strftime(\"%H-%M-%S\", ("
                                    + AudioColumns.DURATION
                                    + "/1000), \"unixepoch\") as formatted_duration"};
                    singleShotItem = helper.getMediaItem(uri, projection,
                            MediaConstants.MediaType.AUDIO, application.getContentResolver(), uriScheme);
                }
            }
        }

        // Nothing plays if no item was found or no service was passed in, and an intent that was
        // read stays cleared either way.
        if (singleShotItem != null && playbackService != null) {
            playbackService.playSingleShot(singleShotItem);
        }
    }
}
