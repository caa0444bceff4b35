/*
 * Removes everything stored for one media source. Rows in the per-file tables are deleted through
 * a subquery on files.source_id, then the source's files rows, then its scaninfo rows. The
 * callback then receives null whether or not every statement succeeded.
 */
package com.selteza.android.rmms.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.selteza.android.logging.Logger;
import com.selteza.android.rmms.device.MediaDevice;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

class SourceDeleteTask extends DbCommand<MediaDevice, Void> {

    final MediaDatabase owner;

    SourceDeleteTask(MediaDatabase owner, MediaDevice... params) {
        super(params);
        this.owner = owner;
    }

    @Override
    public Void doInBackground(MediaDevice... params) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        // Only the first device is used; any further arguments are ignored.
        final MediaDevice source = params[0];
        try {
            db = owner.helper.getWritableDatabase();
            // subquery selecting all files of this source; the source id is bound as an argument
            final Object[] sourceIdArgs = new Object[]{String.valueOf(source.getHashedIdentifier())};
            final String likeClause = "(SELECT _id FROM files WHERE source_id=?);";

            // The per-file tables must be cleared while the files rows still exist; once files is
            // purged, the subquery returns no ids and these rows would be left behind.
            db.execSQL("DELETE FROM file_tags WHERE file_tags.file_id IN " + likeClause, sourceIdArgs);
            db.execSQL("DELETE FROM photos_metadata WHERE photos_metadata.file_id IN " + likeClause, sourceIdArgs);
            db.execSQL("DELETE FROM photo_album WHERE photo_album.file_id IN " + likeClause, sourceIdArgs);
            db.execSQL("DELETE FROM videos_metadata WHERE videos_metadata.file_id IN " + likeClause, sourceIdArgs);
            db.execSQL("DELETE FROM audio_metadata WHERE audio_metadata.file_id IN " + likeClause, sourceIdArgs);

            // Runs only after every dependent table has been cleared, because those deletes read
            // this table through the subquery.
            db.execSQL("DELETE FROM files WHERE source_id = ?;", new Object[]{String.valueOf(source.getHashedIdentifier())});
            db.execSQL("DELETE FROM scaninfo WHERE source_id = ?; ", new Object[]{String.valueOf(source.getHashedIdentifier())});
        } catch (SQLiteException e2) {
            Logger.logDebug("SQLite exception " + e2.getMessage());
        } catch (NoSuchAlgorithmException e3) {
            e3.printStackTrace();
        } catch (UnsupportedEncodingException e4) {
            e4.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null && db.isOpen())
                db.close();
        }

        return null;
    }

    /**
     * Result is always null for this Void command, so the callback signals only completion, not
     * success.
     */
    @Override
    public void onPostExecute(Void result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
