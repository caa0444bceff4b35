/*
 * Removes the files of one device that were not seen in the latest scan, together with their tags
 * and metadata. doInBackground picks the metadata table for the media kind, stores into a temp
 * table the ids of files whose scan_number is below the given number and whose source is the
 * device's hashed id, then deletes dependent rows from the tag, photo, album, video and audio
 * tables before the files rows themselves. onPostExecute does nothing.
 */
package com.selteza.android.rmms.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.selteza.android.logging.Logger;
import com.selteza.android.rmms.device.MediaDevice;
import com.selteza.android.rmms.type.MediaTypes;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

class DeleteScannedMediaTask extends DbCommand<Object, Void> {
    final MediaDatabase dbHelper;

    DeleteScannedMediaTask(MediaDatabase mediaDatabase, Object... params) {
        super(params);
        this.dbHelper = mediaDatabase;
    }

    @Override
    public Void doInBackground(Object... params) {
        // params must be (MediaDevice, scan number, MediaKind) in that order. The scan number is
        // unboxed as a long, so null or an Integer throws.
        final MediaDevice device = (MediaDevice) params[0];
        final long scanNumber = (long) params[1];
        final MediaTypes.MediaKind mediaKind = (MediaTypes.MediaKind) params[2];
        final RmmsDbHelper helper = dbHelper.helper;
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = helper.getWritableDatabase();

            // delete the files of this source whose scan_number is older than the given one
            String tableName;
            // An unknown kind leaves tableName empty, so the built SQL cannot be parsed and the
            // resulting SQLiteException is logged.
            switch (mediaKind) {
                case AUDIO:
                    tableName = "audio_metadata";
                    break;
                case VIDEO:
                    tableName = "videos_metadata";
                    break;
                case PHOTO:
                    tableName = "photos_metadata";
                    break;
                default:
                    tableName = "";
                    Logger.logDebug("Invalid mediaType: " + mediaKind);
                    break;
            }


            // Only the scan number is formatted in; the source id stays a placeholder bound later.
            // With scanNumber 7 the filter reads scan_number<7, so files last seen in scan 7 or
            // later survive.
            String left =
                    "(SELECT file_id " +
                            "FROM " + tableName + " " +
                            "INNER JOIN files on " + tableName + ".file_id = files._id " +
                            "INNER JOIN sources ON files.source_id = sources._id " +
                            "WHERE scan_number<%d " +
                            "AND sources._id = ?);";
            String sqlString = String.format(left, scanNumber);
            // The hashing exceptions caught below can only come from this call, so when it fails
            // no deletion has run yet.
            Object[] sourceId = new Object[]{String.valueOf(device.getHashedIdentifier())};
            // Collect the file ids once, since deleting the chosen metadata rows empties that join.
            db.execSQL("CREATE TEMP TABLE IF NOT EXISTS stale_files (_id TEXT)");
            // IF NOT EXISTS can reuse a table left on the same connection, so it is emptied first
            // to drop ids from an earlier run.
            db.execSQL("DELETE FROM stale_files");
            db.execSQL("INSERT INTO stale_files SELECT _id FROM files WHERE _id IN " + sqlString, sourceId);
            // Every later delete reuses this subquery, also limited to the device's source_id, and
            // binds the same single id.
            sqlString = "(SELECT _id FROM files WHERE _id IN (SELECT _id FROM stale_files) AND source_id = ?)";
            db.execSQL("DELETE FROM file_tags WHERE file_tags.file_id IN " + sqlString, sourceId);

            // All metadata tables are cleared for these ids, not only the one chosen by mediaKind.
            db.execSQL("DELETE FROM photos_metadata WHERE photos_metadata.file_id IN " + sqlString, sourceId);
            db.execSQL("DELETE FROM photo_album WHERE photo_album.file_id IN " + sqlString, sourceId);

            db.execSQL("DELETE FROM videos_metadata WHERE videos_metadata.file_id IN " + sqlString, sourceId);

            db.execSQL("DELETE FROM audio_metadata WHERE audio_metadata.file_id IN " + sqlString, sourceId);
            // files goes last because each earlier subquery reads from files; deleting it first
            // would leave the other deletes matching nothing.
            db.execSQL("DELETE FROM files WHERE files._id IN " + sqlString, sourceId);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (SQLiteException e) {
            // The statements run outside a transaction, so an error partway leaves earlier
            // deletions in place.
            Logger.logDebug("SQLite exception " + e.getMessage());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {

    }

}
