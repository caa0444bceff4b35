/*
 * Flags the audio_thumbnails row for one album key as overridden by the user, then notifies the
 * callback with null. The update runs in doInBackground, and onPostExecute only forwards the Void
 * result.
 */
package com.selteza.android.rmms.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.selteza.android.logging.Logger;

class MarkThumbnailOverriddenTask extends DbCommand<String, Void> {

    final MediaDatabase database;

    MarkThumbnailOverriddenTask(MediaDatabase objectReference, String... params) {
        super(params);
        this.database = objectReference;
    }

    @Override
    public Void doInBackground(String... params) {
        // Only the first parameter is used; calling with no parameters throws here, before the try
        // block.
        String albumKey = params[0];
        SQLiteDatabase db = null;
        SQLiteStatement stmt = null;

        try {
            //
            // Mark the album's thumbnail as overridden by the user
            //
            db = this.database.helper.getWritableDatabase();
            stmt = db.compileStatement(String.format("UPDATE audio_thumbnails SET overridden_by_user=? WHERE album_key = ?"));
            // The flag is bound as the text "1"; if no row has this album key the update changes
            // nothing and raises no error.
            stmt.bindString(1, "1");
            stmt.bindString(2, albumKey);
            stmt.execute();
            
        } catch (SQLiteException e) {
            Logger.logDebug("SQLite exception " + e.getMessage());
        } catch (Exception e) {
            Logger.logDebug("Exception " + e.toString());
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            if (db != null) {
                // The database is closed only while it is still open.
                if (db.isOpen()) {
                    db.close();
                }
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Void data) {
        if (callback != null) {
            Logger.logVerbose("Sending back: Done.");
            callback.onResult(data);
        }
    }
}
