/*
 * Records the last completed scan number for one media kind of a device in the scaninfo table,
 * using a background DbCommand whose callback gets null once the write finishes. doInBackground
 * passes the params to writeLastCompleteScan, which builds one INSERT OR REPLACE for the chosen
 * kind, binds the device's hashed identifier, the current time and the scan number, and runs it.
 * The other two kinds' values are carried over from the existing row, so a write for one kind
 * leaves the others intact.
 */
package com.selteza.android.rmms.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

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
class LastScanWriteTask extends DbCommand {

    /**
     * Supplies the SQLite helper that opens the database and the clock used for last_scan_date.
     */
    final MediaDatabase store;

    LastScanWriteTask(MediaDatabase store, Object... params) {
        super(params);
        this.store = store;
    }

    @Override
    public Object doInBackground(Object[] params) {
        // The result is always null, because writeLastCompleteScan returns null on success and on
        // every caught error.
        return writeLastCompleteScan(params);
    }

    @Override
    public void onPostExecute(Object result) {
        // The callback only signals that the write is done; it carries no success or failure flag.
        deliverResult((Void) result);
    }

    /** Invoke the callback method onResult() on the callback object. The calling method
     *  should overload this method with the correct signature for its particular command.
     *
     * @param result Void
     */

    public void deliverResult(Void result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    /**
     * Set last completed scan number for a give media type & source.
     *
     * @param params (MediaDevice, MediaKind, Long)
     * @return null
     */

    public Void writeLastCompleteScan(Object... params) {

        // params must be (MediaDevice, MediaKind, Long). A non-Long third value throws
        // ClassCastException, and a null one throws NullPointerException on unboxing.
        MediaDevice mediaDevice2 = (MediaDevice) params[0];
        MediaTypes.MediaKind mediaKind = (MediaTypes.MediaKind) params[1];
        long lastCompleteScan = (Long) params[2];

        SQLiteDatabase database = null;
        SQLiteStatement statement = null;

        try {

            database = store.helper.getWritableDatabase();

            String query = "";

            // Each query names all five columns because a replaced row is written as a whole.
            // Subqueries copy the two kinds not being written from the current row, and coalesce
            // gives -1 when no row exists yet. For example, with audio 3, video 5, photo -1
            // stored, a VIDEO write of 7 gives audio 3, video 7, photo -1.
            switch (mediaKind) {

                case AUDIO:
                    query = String.format("INSERT OR REPLACE INTO scaninfo " +
                                    "(source_id, last_scan_date, audio_last_complete_scan, video_last_complete_scan, photo_last_complete_scan) VALUES " +
                                    "(?, ?, ?, " +
                                    "coalesce((select video_last_complete_scan from scaninfo where source_id = ?), -1), " +
                                    "coalesce((select photo_last_complete_scan from scaninfo where source_id = ?), -1))"
                    );
                    break;
                case VIDEO:
                    query = String.format("INSERT OR REPLACE INTO scaninfo " +
                                    "(source_id, last_scan_date, audio_last_complete_scan, video_last_complete_scan, photo_last_complete_scan) VALUES " +
                                    "(?, ?, " +
                                    "coalesce((select audio_last_complete_scan from scaninfo where source_id = ?), -1), " +
                                    "?, " +
                                    "coalesce((select photo_last_complete_scan from scaninfo where source_id = ?), -1))"
                    );
                    break;
                case PHOTO:
                    query = String.format("INSERT OR REPLACE INTO scaninfo " +
                                    "(source_id, last_scan_date, audio_last_complete_scan, video_last_complete_scan, photo_last_complete_scan) VALUES " +
                                    "(?, ?, " +
                                    "coalesce((select audio_last_complete_scan from scaninfo where source_id = ?), -1), " +
                                    "coalesce((select video_last_complete_scan from scaninfo where source_id = ?), -1), " +
                                    "?)"
                    );
                    break;
                default:
                    Logger.logDebug("Invalid mediaType: " + mediaKind);
                    break;
            }

            statement = database.compileStatement(query);

            // Placeholders 1 and 2 are the source id and timestamp in all three queries, so they
            // are bound before the per-kind switch.
            statement.bindString(1, mediaDevice2.getHashedIdentifier());
            statement.bindLong(2, store.currentTimeSeconds());

            // This switch must follow the placeholder order of the query picked above: the scan
            // number sits at the position of its own column, and every subquery placeholder gets
            // the source id. For AUDIO that is 3 = scan, 4 and 5 = source id.
            switch (mediaKind) {

                case AUDIO:
                    statement.bindLong(3, lastCompleteScan);
                    statement.bindString(4, mediaDevice2.getHashedIdentifier());
                    statement.bindString(5, mediaDevice2.getHashedIdentifier());
                    break;
                case VIDEO:
                    statement.bindString(3, mediaDevice2.getHashedIdentifier());
                    statement.bindLong(4, lastCompleteScan);
                    statement.bindString(5, mediaDevice2.getHashedIdentifier());
                    break;
                case PHOTO:
                    statement.bindString(3, mediaDevice2.getHashedIdentifier());
                    statement.bindString(4, mediaDevice2.getHashedIdentifier());
                    statement.bindLong(5, lastCompleteScan);
                    break;
                default:
                    Logger.logDebug("Invalid mediaType: " + mediaKind);
                    break;
            }

            statement.execute();

        } catch (SQLiteException sqe) {
            // The failure is only logged; the caller still receives null and cannot tell that
            // nothing was written.
            Logger.logDebug("SQLite exception " + sqe.getMessage());
        } catch (NoSuchAlgorithmException e) {
            // Java allows these catches only because a call in the try block declares these
            // checked exceptions.
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {

            if (statement != null) {
                statement.close();
            }

            // The database is closed only when it was opened and is still open.
            if (database != null && database.isOpen()) {
                database.close();
            }
        }

        return null;
    }
}
