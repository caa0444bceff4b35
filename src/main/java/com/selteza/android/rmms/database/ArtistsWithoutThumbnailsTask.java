/*
 * Loads every row of artists_without_thumbnails into a map of ArtInfo keyed by the first column,
 * which the code stores in the album field. onPostExecute passes the map to the callback when one
 * is set.
 */
package com.selteza.android.rmms.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.selteza.android.logging.Logger;
import com.selteza.android.rmms.art.ArtInfo;

import java.util.HashMap;
import java.util.Map;

class ArtistsWithoutThumbnailsTask extends DbCommand<Object, Map<String, ArtInfo>> {
    final MediaDatabase dbHelper;

    ArtistsWithoutThumbnailsTask(MediaDatabase mediaDatabase, Object... params) {
        super(params);
        this.dbHelper = mediaDatabase;
    }

    @Override
    public void onPostExecute(Map<String, ArtInfo> result) {
        if (this.callback != null) {
            Logger.logVerbose("Sending back: Done.");
            this.callback.onResult(result);
        }
    }

    @Override
    public Map<String, ArtInfo> doInBackground(Object... params) {
        final RmmsDbHelper helper = dbHelper.helper;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        Map<String, ArtInfo> artists = new HashMap<>();

        try {
            db = helper.getReadableDatabase();


            // artists that have no thumbnail yet, keyed by artist name
            cursor = db.query("artists_without_thumbnails", null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                ArtInfo artInfo = new ArtInfo();
                // Columns are read by position, with column 1 skipped, so the column order of
                // artists_without_thumbnails must stay fixed.
                artInfo.album = cursor.getString(0);
                artInfo.width = cursor.getInt(2);
                artInfo.height = cursor.getInt(3);

                // A repeated name overwrites the earlier entry, so each name keeps its last row.
                artists.put(artInfo.album, artInfo);
            }



        } catch (SQLiteException e) {
            // The map keeps whatever rows were read before the error, possibly none.
            Logger.logDebug("SQLite exception __isSourceSubTypeEnabled__ " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (db != null) {
                db.close();
            }
        }

        // Never null; empty when there are no rows or the query failed early.
        return artists;
    }

}
