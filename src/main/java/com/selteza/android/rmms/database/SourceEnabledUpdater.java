package com.selteza.android.rmms.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

import com.selteza.android.logging.Logger;
import com.selteza.android.rmms.device.MediaDevice;
import com.selteza.android.structure.MemorySource;

/**
 * Updates media enabled field
 *
 */
class SourceEnabledUpdater extends DbCommand<Object, Void> {
    final MediaDatabase owner;

    /**
     * Constructor
     *
     * @param owner database wrapper that instantiated this command.
     */
    SourceEnabledUpdater(final MediaDatabase owner, final Object... params) {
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
        return setSourceEnabled(params);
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



    public Void setSourceEnabled(Object... params) {
        MediaDevice device = (MediaDevice)params[0];
        boolean enabled = (Boolean)params[1];
        // The device must also be a MemorySource, otherwise this cast throws ClassCastException
        // before any database work.
        MemorySource sourceItem = (MemorySource) device;
        SQLiteDatabase database = null;
        try {
            database = owner.helper.getWritableDatabase();
            final ContentValues cv = new ContentValues();
            cv.put("enabled", enabled);
            JSONObject json = device.toJson();
            // A device without JSON clears json_md instead of keeping the old value.
            if (json != null) {
                cv.put("json_md", json.toString());
            } else {
                cv.putNull("json_md");
            }

            /* Determine which row in the sources table to update */
            String selection;
            String selectionArgs[];

            selection = "_id = ?";
            selectionArgs = new String[]{device.getHashedIdentifier()};

            // Only the row whose _id equals device.getHashedIdentifier() changes. If none matches,
            // nothing is written and no error is raised.
            database.update("sources", cv, selection, selectionArgs);

        } catch (final SQLiteException e) {
            Logger.logDebug("SQLite exception " + e.getMessage());
        } catch (NoSuchAlgorithmException e) {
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
