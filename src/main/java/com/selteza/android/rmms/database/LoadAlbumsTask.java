/*
 * Reads every row of albums_without_thumbnails into a map of ArtInfo objects and hands that map to
 * the callback. doInBackground runs doWork, onPostExecute casts its result back to the map and
 * sendResult forwards it, and the cursor and database are closed before the map is returned.
 */
package com.selteza.android.rmms.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.selteza.android.logging.Logger;
import com.selteza.android.rmms.art.ArtInfo;

import java.util.HashMap;
import java.util.Map;

class LoadAlbumsTask extends DbCommand {

    final MediaDatabase database;

    LoadAlbumsTask(MediaDatabase objectReference, Object... params) {
        super(params);
        this.database = objectReference;
    }

    @Override
    public Object doInBackground(Object[] params) {
        return doWork(params);
    }

    @Override
    public void onPostExecute(Object data) {
        sendResult((Map<String, ArtInfo>) data);
    }

    public void sendResult(Map<String, ArtInfo> data) {
        // With no callback set, the map is dropped without any log entry.
        if (callback != null) {
            Logger.logVerbose("Sending back: Done.");
            callback.onResult(data);
        }
    }

    public Map<String, ArtInfo> doWork(Object... params) {

        Cursor cursor = null;
        //
        // Create our hashmap
        //
        final Map<String, ArtInfo> images = new HashMap<String, ArtInfo>();

        SQLiteDatabase db = null;
        try {

            //
            // Get our read-able database
            //
            db = this.database.helper.getReadableDatabase();

            // All columns are selected, so the positional reads below depend on the result's
            // column order: artist, thumbnail path, album, width and height at positions 0 to 4.
            cursor = db.query("albums_without_thumbnails", null, null, null, null, null, null);

            while (cursor.moveToNext()) {

                //
                // Create a custom ArtInfo object for the
                // album and artist
                //
                ArtInfo info = new ArtInfo();

                //
                // Artist
                //
                info.artist = cursor.getString(0);

                info.thumbnailPath = cursor.getString(1);

                //
                // Album
                //
                info.album = cursor.getString(2);

                //
                // Width
                //
                info.width = cursor.getInt(3);

                info.height = cursor.getInt(4);

                // The map is keyed by the artist field, so a later row with the same value
                // replaces the earlier one; two rows with "X" leave only the last.
                images.put(info.artist, info);
            }
        } catch (SQLiteException e) {
            // A query failure is only logged, and the map built so far is still returned, even if
            // it is empty.
            Logger.logDebug("SQLite exception __isSourceSubTypeEnabled__ " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return images;
    }
}
