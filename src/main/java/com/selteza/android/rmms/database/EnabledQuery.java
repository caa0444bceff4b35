package com.selteza.android.rmms.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import com.selteza.android.logging.Logger;
import com.selteza.android.rmms.device.MediaDevice;

/**
 * Returns whether a source is designated as enabled.
 *
 */
class EnabledQuery extends DbCommand<MediaDevice, Boolean> {
    final MediaDatabase owner;

    /**
     * Constructor
     *
     * @param owner database wrapper that instantiated this command.
     */
    EnabledQuery(final MediaDatabase owner, final MediaDevice... params) {
        super(params);
        this.owner = owner;
    }


    /**
     * Runs the database query on the background thread.
     * @param params all parameters needed for background processing.
     * @return results
     */
    @Override
    public Boolean doInBackground(final MediaDevice... params) {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        // Stays 0, so the result is false, when no row matches or any exception is caught.
        int enabled = 0;
        final MediaDevice device = params[0];

        try {
            // Extract the enabled value
            database = owner.helper.getReadableDatabase();
            final String columns[] = { "enabled" };
            /* Make an SQLite Query into the database to get a row for the media */
            cursor = database.query("sources", columns, "_id = ?",
                    new String[]{device.getHashedIdentifier()}, null, null, null);

            /*
            * Get the result
            */
            while (cursor.moveToNext()) {
                enabled = cursor.getInt(0);
            }

        } catch (final SQLiteException e) {
            Logger.logDebug("SQLite exception " + e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            Logger.logDebug("getHash Exception " + e.getMessage());
            e.printStackTrace();
        } catch (final UnsupportedEncodingException e) {
            Logger.logDebug("getHash Exception " + e.getMessage());
            e.printStackTrace();
        } finally {
            /* Clean up */
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        // Only the value 1 counts as enabled; 0 or any other integer gives false.
        return (enabled == 1);
    }

    /**
     * Passes the result to the registered callback.
     * @param results whether the source is enabled
     */
    @Override
    public void onPostExecute(Boolean results) {
        if (callback != null) {
            callback.onResult(results);
        }
    }
}
