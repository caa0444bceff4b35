/*
 * Writes one album's artwork entry into audio_thumbnails, inserting it or replacing a row that
 * conflicts on a unique constraint. The ArtInfo comes from the first parameter; doWork binds its
 * fields by position and returns null, which onPostExecute hands to the callback.
 */
package com.selteza.android.rmms.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.selteza.android.logging.Logger;
import com.selteza.android.rmms.art.ArtInfo;

class SaveThumbnailTask extends DbCommand {

    final MediaDatabase database;

    SaveThumbnailTask(MediaDatabase objectReference, Object... params) {
        super(params);
        this.database = objectReference;
    }

    @Override
    public Object doInBackground(Object[] params) {
        return doWork(params);
    }

    @Override
    public void onPostExecute(Object data) {
        sendResult((Void)data);
    }

    public void sendResult(Void data) {
        if (callback != null) {
            Logger.logVerbose("Sending back: Done.");
            callback.onResult(data);
        }
    }
    
    public Void doWork(Object... params) {

        //
        // Cast the first param to our information
        //
        ArtInfo info = (ArtInfo)params[0];

        SQLiteDatabase db = null;
        SQLiteStatement stmt = null;

        try {
            //
            // Insert or update the art contact in the audio thumb database
            //
            db = this.database.helper.getWritableDatabase();
            // Placeholders follow the column list: 1 album_key, 2 artist, 3 album, 4 uri, 5
            // overridden_by_user, 6 failure_count.
            stmt = db.compileStatement(String.format("INSERT OR REPLACE INTO audio_thumbnails (album_key, artist, album, uri, overridden_by_user, failure_count) VALUES (?, ?, ?, ?, ?, ?)"));
            // Binding goes by index, not field name: artist fills album_key, album fills artist,
            // thumbnailPath fills album and width fills overridden_by_user. bindString rejects
            // null, so these three fields must be set.
            stmt.bindString(1, info.artist);
            stmt.bindString(2, info.album);
            stmt.bindString(3, info.thumbnailPath);
            stmt.bindLong(5, info.width);
            // Null and empty URLs are treated alike: uri becomes NULL and failure_count is height
            // plus one, so height 2 stores 3. With a URL, failure_count is reset to 0.
            if (info.imageUrl == null || "".equals(info.imageUrl)) {
                stmt.bindNull(4);
                stmt.bindLong(6, info.height + 1);
            } else {
                stmt.bindString(4, info.imageUrl);
                stmt.bindLong(6, 0);
            }
            stmt.execute();
        } catch (SQLiteException e) {
            Logger.logDebug("SQLite exception " + e.getMessage());
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            if (db != null) {
                if (db.isOpen()) {
                    db.close();
                }
            }
        }
        return null;
    }
}
