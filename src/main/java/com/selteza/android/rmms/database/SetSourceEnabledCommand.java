/*
 * Sets a source's enabled flag in the sources table when the queue runs the command, keeping the
 * other columns of an existing row. onPostExecute passes the always-null result to any callback.
 */
package com.selteza.android.rmms.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.selteza.android.logging.Logger;

class SetSourceEnabledCommand extends DbCommand {
  final MediaDatabase store;
  
  SetSourceEnabledCommand(MediaDatabase store, Object... params) {
    super(params);
    this.store = store;
  }

  @Override
  public Object doInBackground(Object[] params) {
    return setSourceEnabled(params);
  }

  @Override
  public void onPostExecute(Object result) {
    // The result is always null, so the cast succeeds and the call forwards to the Void overload.
    onPostExecute((Void) result);
  }

  public void onPostExecute(Void result) {
    if (callback != null) {
      callback.onResult(result);
    }
  }

  /**
   * Expects params[0] as the String id and params[1] as a Boolean. An existing row keeps its other
   * columns; a missing row is inserted with the others at their defaults.
   */
  public Void setSourceEnabled(Object... params) {    
    String identifier = (String)params[0];
    boolean enabled = (Boolean)params[1];
    SQLiteDatabase db = null;
   
    try {
      db = store.helper.getWritableDatabase();
      ContentValues updateValues = new ContentValues();
      updateValues.put("enabled", enabled);
      int rows = db.update("sources", updateValues, "_id=?", new String[] { identifier });
      // No row was updated, e.g. for an id not seen before, so a new row holding only _id and
      // enabled is inserted. IGNORE leaves any row that already holds that _id unchanged.
      if (rows == 0) {
        updateValues.put("_id", identifier);
        db.insertWithOnConflict("sources", null, updateValues, SQLiteDatabase.CONFLICT_IGNORE);
      }
    }
    catch (SQLiteException e) {
      Logger.logDebug("SQLite exception " + e.getMessage()); 
    } 
    finally {    
      if (db!=null) {
        db.close();
      }
    }  
    return null;
  }
}
