/*
 * Stores a media item's rotation in the metadata table for its type. doWork takes the MediaItem
 * from the first parameter, picks photos_metadata for pictures and videos_metadata for videos, and
 * updates the rotation column of the row whose file_id equals the item's hash. onPostExecute then
 * passes null to the callback whether or not anything was written.
 */
package com.selteza.android.rmms.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.selteza.android.logging.Logger;
import com.selteza.android.structure.MediaItem;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

class SetRotationTask extends DbCommand {

    final MediaDatabase database;

    SetRotationTask(MediaDatabase objectReference, Object... params) {
        super(params);
        this.database = objectReference;
    }

    @Override
    public Object doInBackground(Object[] params) {
        return doWork(params);
    }

    @Override
    public void onPostExecute(Object data) {
        sendResult((Void) data);
    }

    public void sendResult(Void data) {
        if (callback != null) {
            callback.onResult(data);
        }
    }

    public Void doWork(Object... params) {

        //
        // Cast our first param to a MediaItem
        //
        MediaItem mediaItem = (MediaItem)params[0];

        SQLiteDatabase db = null;
        try {
            db = this.database.helper.getWritableDatabase();

            final ContentValues rotationData = new ContentValues();
            rotationData.put("rotation", mediaItem.getRotation());

            // A null table marks an unsupported media type and makes the update below be skipped.
            String table = null;

            switch(mediaItem.getMediaType()) {
                case PICTURE:
                    table = "photos_metadata";
                    break;
                case VIDEO:
                    table = "videos_metadata";
                    break;
                // Every other media type only logs an error; the task still returns null and the
                // callback still runs.
                default:
                    Logger.logError("You can only set the rotation on a picture or video.");
                    break;
            }

            if (null != table) {
                // If no row has this file_id, the update changes nothing and raises no error.
                db.update(table, rotationData, "file_id = ?", new String[]{mediaItem.getHash()});
            }
        } catch (SQLiteException e) {
            // Each caught exception is logged, and the database is still closed in the finally
            // block.
            Logger.logDebug("SQLiteException", e);
        } catch (NoSuchAlgorithmException e) {
            Logger.logDebug("NoSuchAlgorithmException", e);
        } catch (UnsupportedEncodingException e) {
            Logger.logDebug("UnsupportedEncodingException", e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return null;
    }

}
