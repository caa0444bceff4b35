/*
 * Builds a one-line summary of an album: how many songs it has and their total playtime.
 * doInBackground finds the album's key by name, then walks that album's audio rows, counting every
 * row but adding durations only for DLNA and USB sources, and formats the total. onPostExecute
 * hands the string to the callback when one is set. The database is opened and closed within each
 * call, and errors are only logged, so a message is still built from whatever was gathered.
 */
package com.selteza.android.rmms.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.selteza.android.constants.MediaConstants;
import com.selteza.android.helpers.TimeUtils;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;

class AlbumDurationTask extends DbCommand<String, String> {
    final MediaDatabase dbHelper;

    AlbumDurationTask(MediaDatabase mediaDatabase, String... params) {
        super(params);
        this.dbHelper = mediaDatabase;
    }

    @Override
    public String doInBackground(String... params) {
        
        final String albumName = params[0];
        SQLiteDatabase db = null;
        Cursor cursor = null;

        // These defaults reach the message when an exception cuts the work short; duration stays
        // empty unless the loop completes.
        String albumID = "";
        String duration = "";
        int songCount = 0;
        long totalLength = 0;


        try {
            final RmmsDbHelper helper = dbHelper.helper;
            db = helper.getReadableDatabase();

            // look up the key of the named album
            cursor = db.rawQuery("SELECT album_key FROM album WHERE album_name = ?", new String[]{"" + albumName});
            // With no matching album, albumID stays empty and the second query runs with an empty
            // key.
            if (cursor.moveToFirst()) {
                albumID = cursor.getString(cursor.getColumnIndexOrThrow("album_key"));
            }
            Logger.logDebug("albumID: getDuration " + albumID);
            cursor.close();

            String sqlString = "SELECT duration, device_type FROM audio WHERE album_key = ?";
            cursor = db.rawQuery(sqlString, new String[]{"" + albumID});

            while (cursor.moveToNext()) {
                // count the songs and sum the durations of DLNA and USB ones
                songCount++;
                // device_type holds a SourceType ordinal; an ordinal outside the enum throws, the
                // generic catch logs it, and duration stays empty while songCount keeps the rows
                // already counted.
                MediaConstants.SourceType sourceType = MediaConstants.SourceType.values()[cursor.getInt(1)];
                switch (sourceType){
                    case DLNA:
                    case USB:
                        totalLength += TimeUtils.parseDurationSeconds(cursor.getString(0));
                        break;
                    // Rows of other source types still count as songs but add nothing to the
                    // playtime.
                    default:
                        Logger.logDebug("unhandled deviceType: " + sourceType);
                        break;
                }
            }
            duration = TimeUtils.formatDuration(totalLength);

        } catch (SQLiteException e) {
            Logger.logDebug("SQLite exception " + e.getMessage());
        } catch (Exception e) {
            Logger.logDebug("Exception " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }

        String totSongsMsg;
        // Exactly one song takes the singular string; zero and every larger count take the plural.
        if (songCount == 1) {
            totSongsMsg = Integer.toString(songCount) + " " + MainActivity.getAppContext().getResources().getString(R.string.song);
        } else {
            totSongsMsg = Integer.toString(songCount) + " " + MainActivity.getAppContext().getResources().getString(R.string.songs);
        }

        // The result joins the count text, a comma, the playtime label, a colon and the formatted
        // duration.
        return totSongsMsg + ", " + MainActivity.getAppContext().getResources().getString(R.string.playtime) + ": " + duration;
    }

    @Override
    public void onPostExecute(String result) {
        // Without a callback the result is dropped.
        if (this.callback != null) {
            Logger.logVerbose("Sending back: Done.");
            this.callback.onResult(result);
        }
    }

}
