package com.selteza.android.rmms.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.selteza.android.logging.Logger;

/**
 * Updates online field to false for all sources
 *
 */
class OnlineResetter extends DbCommand<Void, Void> {
    final MediaDatabase owner;

    /**
     * Constructor
     *
     * @param owner database wrapper that instantiated this command.
     */
    OnlineResetter(final MediaDatabase owner, final Void... params) {
        super(params);
        this.owner = owner;
    }


    /**
     * Runs the database update on the background thread.
     * @param params all parameters needed for background processing.
     * @return results
     */
    @Override
    public Void doInBackground(Void... params) {
        SQLiteDatabase database = null;
        try {
            database = owner.helper.getWritableDatabase();
            final ContentValues cv = new ContentValues();
            // update all ONLINEs to false
            cv.put("online", 0);
            // A null where clause applies the update to every row.
            database.update("sources", cv, null, null);

        } catch (final SQLiteException e) {
            Logger.logDebug("SQLite exception " + e.getMessage());
        } finally {
            if (database != null) {
                database.close();
            }
        }
        return (null);
    }

    /**
     * Passes the result to the registered callback.
     * @param results
     */
    @Override
    public void onPostExecute(Void results) {
        if (callback != null) {
            callback.onResult(results);
        }
    }
}
