package com.selteza.android.rmms.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import com.selteza.android.logging.Logger;
import com.selteza.android.constants.MediaConstants;
import com.selteza.android.rmms.device.MediaDevice;

/**
 * Loads the per-media-type enabled flags of a source.
 *
 */
class SubTypeEnabledLoader extends DbCommand<MediaDevice, Map<MediaConstants.MediaType, Boolean>> {
    final MediaDatabase owner;

    /**
     * Constructor
     *
     * @param owner database wrapper that instantiated this command.
     */
    SubTypeEnabledLoader(final MediaDatabase owner, final MediaDevice... params) {
        super(params);
        this.owner = owner;
    }


    /**
     * Runs the database query on the background thread.
     * @param params all parameters needed for background processing.
     * @return results
     */
    @Override
    public Map<MediaConstants.MediaType, Boolean> doInBackground(final MediaDevice... params) {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        final MediaDevice device = params[0];
        // Stays empty when no row matches or an exception is caught, so callers must handle
        // missing keys rather than expect false.
        Map<MediaConstants.MediaType, Boolean> enabledMap = new HashMap<MediaConstants.MediaType, Boolean>();

        try {
            // Extract the per-type enabled values
            database = owner.helper.getWritableDatabase();
            // The order of these columns sets the indexes read below: 0 is music, 1 photos, 2
            // videos.
            final String columns[] = {
                "musicEnabled",
                "photosEnabled",
                "videosEnabled",
            };
            /* Make an SQLite Query into the database to get a row for the media */
            cursor = database.query("sources", columns, "_id = ?",
                new String[]{device.getHashedIdentifier()}, null, null, null);

            /*
            * Get the result
            */
            while (cursor.moveToNext()) {
                // Only a stored 1 counts as enabled. If several rows share the _id, the last row's
                // values overwrite the earlier ones.
                enabledMap.put(MediaConstants.MediaType.AUDIO, cursor.getInt(0) == 1);
                enabledMap.put(MediaConstants.MediaType.PICTURE, cursor.getInt(1) == 1);
                enabledMap.put(MediaConstants.MediaType.VIDEO, cursor.getInt(2) == 1);
            }

        } catch (final SQLiteException e) {
            Logger.logDebug("SQLite exception __isSourceSubTypeEnabled__ " + e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            // Thrown by device.getHashedIdentifier(). The empty map is returned.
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
        return (enabledMap);
    }

    /**
     * Passes the result to the registered callback.
     * @param results enabled flag per media type
     */
    @Override
    public void onPostExecute(Map<MediaConstants.MediaType, Boolean> results) {
        if (callback != null) {
            callback.onResult(results);
        }
    }
}
