/*
 * Looks up the album key stored for one media item in the audio table and passes it, or null, to
 * the callback. doWork takes the MediaItem from the first parameter, matches its hash against
 * file_id and returns the album_key of the first matching row.
 */
package com.selteza.android.rmms.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selteza.android.logging.Logger;
import com.selteza.android.structure.MediaItem;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

class QueryAlbumKeyTask extends DbCommand {

    final MediaDatabase database;

    QueryAlbumKeyTask(MediaDatabase objectReference, Object... params) {
        super(params);
        this.database = objectReference;
    }

    @Override
    public Object doInBackground(Object[] params) {
        return doWork(params);
    }

    @Override
    public void onPostExecute(Object data) {
        sendResult((String) data);
    }

    public void sendResult(String data) {
        if (callback != null) {
            Logger.logVerbose("Sending back: Done.");
            callback.onResult(data);
        }
    }

    public String doWork(Object... params) {

        MediaItem mediaItem = (MediaItem) params[0];

        String result = null;
        try {
            SQLiteDatabase db = this.database.helper.getWritableDatabase();
            // The hash is turned into a string with "" + so it can be bound as a query argument.
            Cursor c = db.rawQuery("SELECT album_key FROM audio WHERE file_id=?", new String[]{"" + mediaItem.getHash()});
            try {
                // No match or a null cursor leaves the result null; when several rows match, only
                // the first is read.
                if (c != null && c.moveToFirst()) {
                    result = c.getString(c.getColumnIndexOrThrow("album_key"));
                }
            } finally {
                // The cursor is closed even when reading the column throws.
                if (c != null) {
                    c.close();
                }
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Logger.logDebug("Exception " + e.toString());
        }
        return result;
    }
}
