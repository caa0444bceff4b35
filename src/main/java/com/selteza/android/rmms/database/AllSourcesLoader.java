package com.selteza.android.rmms.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

import com.selteza.android.logging.Logger;
import com.selteza.android.rmms.device.DeviceFactory;
import com.selteza.android.rmms.device.MediaDevice;

/**
 * Loads the stored sources matching the online and enabled filters.
 *
 */
class AllSourcesLoader extends DbCommand<Boolean, MediaDevice[]> {
    final MediaDatabase owner;

    /**
     * Constructor
     *
     * @param owner database wrapper that instantiated this command.
     */
    AllSourcesLoader(final MediaDatabase owner, final Boolean... params) {
        super(params);
        this.owner = owner;
    }


    /**
     * Runs the database query on the background thread.
     * @param params all parameters needed for background processing.
     * @return results
     */
    @Override
    public MediaDevice[] doInBackground(final Boolean... params) {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        final Vector<MediaDevice> tmpDevices = new Vector<MediaDevice>();

        try {
            // Extract the itemTitle and id values
            database = owner.helper.getReadableDatabase();
            // A false flag compares the column with itself, e.g. (false, true) gives "online =
            // online and enabled = '1'". That matches any non-null value, so rows holding NULL in
            // that column are still excluded.
            String selection = String.format(
                "online = %s and enabled = %s",
                params[0] ? "'1'" : "online",
                params[1] ? "'1'" : "enabled");
            final String columns[] = { "_id", "title", "online",
                "json_md" };
            /* Make an SQLite Query into the database to get a row for the media */
            cursor = database.query("sources", columns, selection, null, null, null, null);

            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.logDebug("getAllSources size: " + cursor.getCount());
            }
            /*
            * Get the result
            */
            while (cursor.moveToNext()) {
                String jsonString = cursor.getString(3);
                Logger.logPair("jsonString", jsonString);
                // Rows without stored JSON are skipped and not returned.
                if (jsonString != null) {
                    JSONObject json = new JSONObject(cursor.getString(3));
                    MediaDevice tmpSrc = DeviceFactory.createDevice(json);
                    String id = cursor.getString(0);
                    Logger.logPair("tmpSrc.getName()", tmpSrc.getDisplayName());
                    tmpDevices.add(tmpSrc);
                }
            }

        } catch (final SQLiteException e) {
            Logger.logDebug("SQLite exception " + e.getMessage());
        } catch (final JSONException e) {
            Logger.logDebug("JSON exception " + e.getMessage());
        } finally {
            /* Clean up */
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        // Always returns an array, empty when nothing matched or the query failed.
        return (tmpDevices.toArray(new MediaDevice[tmpDevices.size()]));
    }

    /**
     * Passes the result to the registered callback.
     * @param results set of devices
     */
    @Override
    public void onPostExecute(MediaDevice[] results) {
        if (callback != null) {
            callback.onResult(results);
        }
    }
}
