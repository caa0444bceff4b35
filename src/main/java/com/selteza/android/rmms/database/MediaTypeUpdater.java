/*
 * Writes one media-type enabled flag and the device's JSON metadata to a row of the sources table
 * on a background thread, then reports completion to the registered callback. doInBackground hands
 * its params to setMediaTypeEnabled, and onPostExecute forwards the null result through
 * notifyResult. The row is chosen by the device's hashed identifier. The writable database is
 * closed in the finally block whenever it was opened.
 */
package com.selteza.android.rmms.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

import com.selteza.android.logging.Logger;
import com.selteza.android.constants.MediaConstants;
import com.selteza.android.rmms.device.MediaDevice;
import com.selteza.android.structure.MemorySource;

/**
 * Updates media type enabled field
 *
 */
class MediaTypeUpdater extends DbCommand<Object, Void> {
    final MediaDatabase owner;

    /**
     * Constructor
     *
     * @param owner database wrapper that instantiated this command.
     */
    MediaTypeUpdater(final MediaDatabase owner, final Object... params) {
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
        return setMediaTypeEnabled(params);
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



    /**
     * params must hold a MediaDevice, a MediaConstants.MediaType and a Boolean at indices 0 to 2.
     * A shorter array, a wrong type or a null Boolean throws before the try block, and none of the
     * catches below handle it.
     */
    public Void setMediaTypeEnabled(Object... params) {
        MediaDevice device = (MediaDevice)params[0];
        MediaConstants.MediaType mediaType = (MediaConstants.MediaType)params[1];
        boolean enabled = (Boolean)params[2];

        // This cast throws ClassCastException before the database is opened if the device is not a
        // MemorySource.
        MemorySource sourceItem = (MemorySource)device;
        SQLiteDatabase database = null;
        try {
            database = owner.helper.getWritableDatabase();
            final ContentValues cv = new ContentValues();
            // Each type maps to one column; for example, AUDIO with true stores 1 in musicEnabled.
            // Any other value writes only json_md.
            switch (mediaType) {
                case PICTURE:
                    cv.put("photosEnabled", enabled);
                    break;
                case VIDEO:
                    cv.put("videosEnabled", enabled);
                    break;
                case AUDIO:
                    cv.put("musicEnabled", enabled);
                    break;
                default:
                    Logger.logDebug("Unknown mediaType: " + mediaType);
                    break;
            }
            // The same update rewrites json_md from device.toJson(), and a null result stores SQL
            // NULL.
            JSONObject json = device.toJson();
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

            // If no row has this _id, nothing is written and no error is raised.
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
