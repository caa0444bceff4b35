/*
 * Handles download-complete broadcasts from the system download manager. It acts only on a
 * successful download whose description marks it as one of the app's downloads. It looks up a
 * timestamp stored in private preferences under the file name, removes that entry, and for JPEG
 * files writes the time into the image's EXIF GPS date and time tags. On old platform versions it
 * then asks a scan service to index the file. The query cursor is closed in the finally block on
 * every path.
 */
package com.selteza.android.mediaplayer;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.ExifInterface;
import android.os.Build;
import android.webkit.MimeTypeMap;

import com.selteza.android.helpers.UriPathUtils;
import com.selteza.android.sync.ScanIntentService;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DownloadCompleteIntentReceiver extends BroadcastReceiver {
    public DownloadCompleteIntentReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Keyed by downloaded file name; each value is a timestamp string, either epoch seconds or
        // an ISO-8601 date-time, as the parsing below accepts.
        SharedPreferences prefs = context.getSharedPreferences("com.selteza.android.download.file.device.type", Context.MODE_PRIVATE);

        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Defaults to 0 when the extra is missing, and the query then filters on id 0.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = null;

        try {
            cursor = downloadManager.query(query);

            // An empty cursor, such as for an unknown id, skips all the work below.
            if (cursor.moveToFirst()) {
                String filePath = null;
                String timestamp = null;
                int statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int descriptionIndex = cursor.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION);

                String description = cursor.getString(descriptionIndex);
                int downloadStatus = cursor.getInt(statusIndex);

                if ("aVia downloads".equals(description) && DownloadManager.STATUS_SUCCESSFUL == downloadStatus) {
                    String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    String fileName = new File(localUri).getName();

                    if (fileName != null) {

                        timestamp = prefs.getString(fileName, null);

                        SharedPreferences.Editor editor = prefs.edit();
                        // Putting null removes the key, so each stored timestamp is applied at
                        // most once.
                        editor.putString(fileName, null);
                        editor.apply();
                    }

                    // convert local_uri to a file path
                    filePath = UriPathUtils.toFilePath(localUri);

                    // Without a stored timestamp or a resolvable path the EXIF step is skipped,
                    // but the scan step below can still run.
                    if (timestamp != null && filePath != null) {
                        String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);

                        // Fresh formatters are built for each broadcast because SimpleDateFormat
                        // is not thread-safe. dateTimeFormatter uses the device time zone, while
                        // the two GPS formatters use UTC.
                        SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
                        // GPS date and time tags are defined in UTC.
                        SimpleDateFormat gpsDateFormatter = new SimpleDateFormat("yyyy:MM:dd");
                        SimpleDateFormat gpsTimeFormatter = new SimpleDateFormat("HH:mm:ss");
                        gpsDateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                        gpsTimeFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));

                        // check JPG
                        if ("jpg".equalsIgnoreCase(extension) || "jpeg".equalsIgnoreCase(extension)) {
                            try {
                                ExifInterface exifInterface = new ExifInterface(filePath);
                                long time = 0;

                                try {
                                    // Epoch seconds path: a value of 90 becomes 90000 ms and is
                                    // written as GPS time 00:01:30 in UTC. This path writes only
                                    // the two GPS tags; the local-zone string placed in timestamp
                                    // is not written.
                                    time = Long.parseLong(timestamp);
                                    timestamp = dateTimeFormatter.format(new Date(time * 1000));

                                    // The UTC time goes into the GPS time tag and the UTC date
                                    // into the GPS date tag.
                                    exifInterface.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, gpsTimeFormatter.format(new Date(time * 1000)));
                                    exifInterface.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, gpsDateFormatter.format(new Date(time * 1000)));
                                    exifInterface.saveAttributes();
                                } catch (final NumberFormatException nfe) {
                                    try {
                                        // A non-numeric value is tried as ISO-8601 with Joda-Time,
                                        // which already returns milliseconds, so no scaling is
                                        // applied; a parse failure yields 0.
                                        time = org.joda.time.format.ISODateTimeFormat.dateTimeParser().parseMillis(timestamp);
                                    } catch (IllegalArgumentException iae) {
                                        time = 0;
                                    }
                                    // A time of 0 marks a failed parse, so nothing is written. On
                                    // success this path also sets the EXIF DateTime tag to the
                                    // local-zone string.
                                    if (time != 0) {
                                        timestamp = dateTimeFormatter.format(new Date(time));

                                        exifInterface.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, gpsTimeFormatter.format(new Date(time)));
                                        exifInterface.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, gpsDateFormatter.format(new Date(time)));
                                        exifInterface.setAttribute(ExifInterface.TAG_DATETIME, timestamp);
                                        exifInterface.saveAttributes();
                                    }
                                }
                            } catch (IOException ioe) {
                                ioe.printStackTrace();
                            }
                        }
                    }

                    // The scan service is started only on API level 10 and lower, with the
                    // converted file path as its uri extra.
                    if (Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
                        Intent scan = new Intent(context, ScanIntentService.class);
                        scan.putExtra("uri", filePath);
                        context.startService(scan);
                    }
                }
            }


        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

    }

}
