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
 * The last completed scan number is the most recent scan that was completed
 * for the source.
 * <p/>
 * This task is a DbCommand.
 */
class LastScanReadTask extends DbCommand {

    final MediaDatabase store;

    LastScanReadTask(MediaDatabase store, Object... params) {
        super(params);
        this.store = store;
    }

    @Override
    public Object doInBackground(Object[] params) {
        return queryLastCompleteScan(params);
    }

    /** Invoke the callback method onResult() on the callback object. The calling method
     *  should overload this method with the correct signature for its particular command.
     *
     * @param result Integer
     */

    public void deliverResult(Integer result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    /**
     * The cast must match the boxed Integer that queryLastCompleteScan returns.
     */
    @Override
    public void onPostExecute(Object result) {
        deliverResult((Integer) result);
    }

    /**
     * Get last completed scan number for a give media type & source.
     *
     * @param params (MediaDevice, MediaKind)
     * @return An Integer identifying the scan last completed for the given source and media kind.
     *         Will return -1 if no last scan found.
     */

    public Integer queryLastCompleteScan(Object... params) {

        // Stays -1 when the source has no scaninfo row.
        int result = -1;

        // params must be (MediaDevice, MediaKind) in that order, or these casts throw
        // ClassCastException.
        MediaDevice mediaDevice2 = (MediaDevice) params[0];
        MediaTypes.MediaKind mediaKind = (MediaTypes.MediaKind) params[1];

        SQLiteDatabase database = null;
        Cursor cursor = null;

        try {

            database = store.helper.getReadableDatabase();

            // The column order fixes the indexes used below: audio 0, video 1, photo 2.
            cursor = database.query(
                    "scaninfo",
                    new String[]{"audio_last_complete_scan", "video_last_complete_scan", "photo_last_complete_scan"},
                    "source_id = ?",
                    new String[]{mediaDevice2.getHashedIdentifier()},
                    null,
                    null,
                    null,
                    null);

            // Only the first matching row is read. Any further rows for the source are ignored.
            if (cursor.moveToFirst()) {

                // Each kind reads its own column index from the projection. Reordering the columns
                // above changes which scan is returned.
                switch (mediaKind) {
                    case AUDIO:
                        result = cursor.isNull(0) ? -1 : Integer.parseInt(cursor.getString(0));
                        break;
                    case VIDEO:
                        result = cursor.isNull(1) ? -1 : Integer.parseInt(cursor.getString(1));
                        break;
                    case PHOTO:
                        result = cursor.isNull(2) ? -1 : Integer.parseInt(cursor.getString(2));
                        break;
                    default:
                        Logger.logDebug("Invalid mediaType: " + mediaKind);
                        result = -1;
                        break;
                }
            }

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

            // The cursor and database are closed on every path, including errors.
            if (cursor != null) {
                cursor.close();
            }

            if (database != null) {
                database.close();
            }
        }

        return new Integer(result);
    }
}
