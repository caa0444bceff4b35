/*
 * Sets overridden_by_user to 1 on the artist_thumbnails rows for one artist name through a
 * compiled statement; when no row has that name nothing changes. onPostExecute then reports
 * completion to the callback with a null result.
 */
package com.selteza.android.rmms.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.selteza.android.logging.Logger;

class MarkArtistThumbnailOverriddenTask extends DbCommand<String, Void> {
    final MediaDatabase dbHelper;

    MarkArtistThumbnailOverriddenTask(MediaDatabase mediaDatabase, String... params) {
        super(params);
        this.dbHelper = mediaDatabase;
    }

    @Override
    public Void doInBackground(String... params) {
        // params[0] must exist; an empty array throws here, before the try.
        final String artistName = params[0];
        SQLiteDatabase db = null;
        SQLiteStatement statement = null;

        try {
            final RmmsDbHelper helper = dbHelper.helper;
            db = helper.getWritableDatabase();
            // The format call has no arguments, so the SQL is used exactly as written.
            String sqlString = String.format(
                    "UPDATE artist_thumbnails " +
                            "SET overridden_by_user=? " +
                            "WHERE artist_name = ?"
            );

            statement = db.compileStatement(sqlString);
            // The flag is bound as the text "1" rather than a number.
            statement.bindString(1, "1");
            statement.bindString(2, artistName);
            statement.execute();

        } catch (SQLiteException e) {
            Logger.logDebug("SQLite exception " + e.getMessage());
        } catch (Exception e) {
            Logger.logDebug("Exception " + e.toString());
        } finally {
            // The statement is closed before the database so it is released while its connection
            // is still open.
            if (statement != null) {
                statement.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }

        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        if(this.callback != null) {
            Logger.logVerbose("Sending back: Done.");
            this.callback.onResult(result);
        }
    }

}
