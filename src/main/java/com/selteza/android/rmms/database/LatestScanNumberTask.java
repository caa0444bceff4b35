package com.selteza.android.rmms.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.selteza.android.logging.Logger;
import com.selteza.android.rmms.device.MediaDevice;
import com.selteza.android.rmms.type.MediaTypes;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

/**
 * The latest scan number is the maximum scan_number value for files in the
 * given source and type.
 * <p/>
 * This task is a DbCommand.
 */
class LatestScanNumberTask extends DbCommand {

    final MediaDatabase store;

    /**
     * The store supplies the helper that each query uses to open its own database connection.
     */
    LatestScanNumberTask(MediaDatabase store, Object... params) {
        super(params);
        this.store = store;
    }

    @Override
    public Object doInBackground(Object[] params) {
        return queryLatestScanNumber(params);
    }

    /** Invoke the callback method onResult() on the callback object. The calling method
     *  should overload this method with the correct signature for its particular command.
     *
     * @param result Long
     */

    public void deliverResult(Long result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    /**
     * The cast must match the Long that doInBackground returns.
     */
    @Override
    public void onPostExecute(Object result) {
        deliverResult((Long) result);
    }

    /**
     * Compute last scan number for a give media type & source.
     *
     * @param params (MediaDevice, MediaKind)
     * @return latest scan number, or -1 if none was found or an error occurred
     */

    public Long queryLatestScanNumber(Object... params) {

        long result = -1;

        // params must be (MediaDevice, MediaKind) in that order, or these casts throw
        // ClassCastException.
        MediaDevice mediaDevice2 = (MediaDevice) params[0];
        MediaTypes.MediaKind mediaKind = (MediaTypes.MediaKind) params[1];

        SQLiteDatabase database = null;
        Cursor cursor = null;

        try {

            database = store.helper.getReadableDatabase();

            String tableName = "";
            String query = "";

            // The branches differ only in the metadata table. Joining through files and sources
            // counts only files of the given source.
            switch (mediaKind) {

                case AUDIO:
                    tableName = "audio_metadata";
                    // DESC with limit 1 yields the largest scan_number. For example, rows 3, 5 and
                    // 5 give 5.
                    query = String.format("select distinct scan_number " +
                            "from (%s INNER JOIN files ON %s.file_id=files._id) " +
                            "INNER JOIN sources ON files.source_id=sources._id " +
                            "WHERE sources._id = ? " +
                            "ORDER BY scan_number DESC limit 1",
                            tableName, tableName);
                    break;
                case VIDEO:
                    tableName = "videos_metadata";
                    query = String.format("select distinct scan_number " +
                            "from (%s INNER JOIN files ON %s.file_id=files._id) " +
                            "INNER JOIN sources ON files.source_id=sources._id " +
                            "WHERE sources._id = ? " +
                            "ORDER BY scan_number DESC limit 1",
                            tableName, tableName);
                    break;
                case PHOTO:
                    tableName = "photos_metadata";
                    query = String.format("select distinct scan_number " +
                            "from (%s INNER JOIN files ON %s.file_id=files._id) " +
                            "INNER JOIN sources ON files.source_id=sources._id " +
                            "WHERE sources._id = ? " +
                            "ORDER BY scan_number DESC limit 1",
                            tableName, tableName);
                    break;
                default:
                    Logger.logDebug("Invalid mediaType: " + mediaKind);
                    break;
            }

            // The device identifier is bound to sources._id as a parameter.
            cursor = database.rawQuery(query, new String[] {mediaDevice2.getHashedIdentifier()});

            // scan_number is read as text and parsed. An empty result gives -1.
            result = cursor.moveToFirst() ? Long.parseLong(cursor.getString(0)) : -1;

        } catch (SQLiteException sqe) {
            Logger.logDebug("SQLite exception " + sqe.getMessage());
            result = -1;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            result = -1;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result = -1;
        } finally {

            // The cursor is closed before the database on every path, including errors.
            if (cursor != null) {
                cursor.close();
            }

            // The database is closed only if it is still open.
            if (database != null && database.isOpen()) {
                database.close();
            }
        }

        return result;
    }
}
