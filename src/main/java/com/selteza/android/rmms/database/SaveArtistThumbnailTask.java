/*
 * Writes one artist's thumbnail record with INSERT OR REPLACE, so a conflicting row is overwritten
 * rather than kept. The ArtInfo fields are reused: album carries the artist name, width the
 * overridden flag and height the previous failure count. onPostExecute reports completion to the
 * callback with a null result.
 */
package com.selteza.android.rmms.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.selteza.android.logging.Logger;
import com.selteza.android.rmms.art.ArtInfo;

class SaveArtistThumbnailTask extends DbCommand<Object, Void> {
    final MediaDatabase dbHelper;

    SaveArtistThumbnailTask(MediaDatabase mediaDatabase, Object... params) {
        super(params);
        this.dbHelper = mediaDatabase;
    }

    @Override
    public void onPostExecute(Void result) {
        if (this.callback != null) {
            Logger.logVerbose("Sending back: Done.");
            this.callback.onResult(result);
        }
    }

    @Override
    public Void doInBackground(Object... params) {
        final ArtInfo artist = (ArtInfo) params[0];
        final RmmsDbHelper helper = dbHelper.helper;
        SQLiteDatabase db = null;
        SQLiteStatement statement = null;
        try {
            db = helper.getWritableDatabase();
            String sqlString = String.format(
                    "INSERT OR REPLACE INTO artist_thumbnails " +
                            "(artist_name, uri, overridden_by_user, failure_count) " +
                            "VALUES " +
                            "(?, ?, ?, ?)"
            );

            statement = db.compileStatement(sqlString);
            // artist.album must be non-null, since bindString throws IllegalArgumentException on
            // null and only SQLiteException is caught.
            statement.bindString(1, artist.album);
            statement.bindLong(3, artist.width);
            // without an image the failure count goes up, with one it is reset
            if (artist.imageUrl == null || "".equals(artist.imageUrl)) {
                statement.bindNull(2);
                // A record read with failure count 2 and no image is written back with 3; any
                // non-empty image URL resets it to 0.
                statement.bindLong(4, artist.height + 1);
            } else {
                statement.bindString(2, artist.imageUrl);
                statement.bindLong(4, 0);
            }

            statement.execute();

        } catch (SQLiteException e) {
            // The error is only logged, so the caller's callback still fires as if the write
            // succeeded.
            Logger.logDebug("SQLite exception " + e.getMessage());
        } finally {
            if (statement != null) {
                statement.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }

        return null;
    }

}
