/*
 * Background command that reads the stored rotation of a picture or video and hands it as a Float
 * to the callback. doInBackground delegates to queryRotation, which finds the item's hash in the
 * metadata table for its media type. onPostExecute(Object) casts the result and forwards it to the
 * typed overload. Any case that cannot be resolved yields 0.
 */
package com.selteza.android.rmms.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.selteza.android.logging.Logger;
import com.selteza.android.structure.MediaItem;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

/**
 * Extends the raw DbCommand, so the overridden hooks take and return Object and the typed
 * onPostExecute overload does the cast.
 */
class RotationQueryTask extends DbCommand {

    final MediaDatabase owner;
    final MediaItem item;

    RotationQueryTask(MediaDatabase owner, Object[] params, MediaItem item) {
        super(params);
        this.owner = owner;
        this.item = item;
    }

    @Override
    public Object doInBackground(Object[] params) {
        return queryRotation(params);
    }

    public void onPostExecute(Float result) {
        if (callback != null)
            callback.onResult(result);
    }

    @Override
    public void onPostExecute(Object result) {
        onPostExecute((Float) result);
    }

    /**
     * Returns 0.0 when hashing fails, the type is neither PICTURE nor VIDEO, no row exists or
     * SQLite throws.
     */
    public Float queryRotation(Object... params) {
        Float rotation = 0.0f;

        String tableName = null;
        String fileId = null;
        @SuppressWarnings("unused")
        final Object firstParam = params[0];

        try {
            // Hashing exceptions are swallowed, leaving fileId null and causing the early return
            // below.
            fileId = item.getHash();
        } catch (NoSuchAlgorithmException e1) {
        } catch (UnsupportedEncodingException e2) {
        }
        if (fileId == null) {
            return rotation;
        }

        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            switch (item.getMediaType()) {
                case PICTURE:
                    tableName = "photos_metadata";
                    break;

                case VIDEO:
                    tableName = "videos_metadata";
                    break;
                default:
                    break;
            }

            if (tableName == null) {
                // tableName is only set for pictures and videos.
                return rotation;
            }

            db = owner.helper.getReadableDatabase();
            String selectionCondition = "file_id=?";
            cursor = db.query(tableName, new String[]{"file_id", "rotation"}, selectionCondition, new String[]{fileId}, null, null, null);
            // Only the first matching row is read; when no row matches, the default of 0 stands.
            if (cursor.moveToFirst()) {
                rotation = cursor.getFloat(1);
                // In case database does not have a correct thing for
                // rotation.
                if (rotation != 0 && rotation != 90 && rotation != 180 && rotation != 270) {
                    rotation = 0.0f;
                }
            }
        } catch (SQLiteException e2) {
            Logger.logDebug("SQLite exception " + e2.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The handle is closed after each query, so each call opens its own handle through the
            // helper.
            if (db != null) {
                db.close();
            }
        }
        return rotation;
    }
}
