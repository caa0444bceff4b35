package com.selteza.android.rmms.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import com.selteza.android.logging.Logger;
import com.selteza.android.rmms.device.MediaDevice;

/**
 * Updates media online field
 *
 */
class SourceOfflineUpdater extends DbCommand<Object, Void> {
    final MediaDatabase owner;

    /**
     * Constructor
     *
     * @param owner database wrapper that instantiated this command.
     */
    SourceOfflineUpdater(final MediaDatabase owner, final Object... params) {
        super(params);
        this.owner = owner;
    }


    /**
     * Runs the database update on the background thread.
     * @param params all parameters needed for background processing.
     * @return results
     */
    @Override
    public Void doInBackground(final Object... params) {
        return setSourceOnline(params);
    }

    /**
     * Passes the result to the registered callback.
     * @param results
     */
    @Override
    public void onPostExecute(Void results) {
        notifyResult(results);
    }

    /**
     * Notify the registered callback of the completed update.
     */
    public void notifyResult(final Void result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }



    public Void setSourceOnline(Object... params) {
        MediaDevice device = (MediaDevice)params[0];
        SQLiteDatabase database = null;
        try {
            database = owner.helper.getWritableDatabase();
            final ContentValues cv = new ContentValues();
            // Only the online column changes; json_md and the enabled flags stay as stored.
            cv.put("online", 0);

            /* Determine which row in the sources table to update */
            String selection;
            String selectionArgs[];

            selection = "_id = ?";
            selectionArgs = new String[]{device.getHashedIdentifier()};

            // No matching _id leaves the table unchanged without an error.
            database.update("sources", cv, selection, selectionArgs);

        } catch (final SQLiteException e) {
            Logger.logDebug("SQLite exception " + e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            // Thrown by device.getHashedIdentifier(). No row is updated.
            Logger.logDebug("getHash Exception " + e.getMessage());
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            Logger.logDebug("getHash Exception " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
        return (null);
    }
}
