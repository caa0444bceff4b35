/*
 * Writes one media source's row into the sources table from the first MediaDevice passed in, which
 * must also be a MemorySource. The store supplies the database helper and the host and port. The
 * row is built as ContentValues and inserted with replace-on-conflict, and onPostExecute hands the
 * always-null result to any callback.
 */
package com.selteza.android.rmms.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Pair;

import com.selteza.android.constants.MediaConstants.SourceType;
import com.selteza.android.logging.Logger;
import com.selteza.android.rmms.device.MediaDevice;
import com.selteza.android.structure.DlnaServer;
import com.selteza.android.structure.MemorySource;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

class InsertSourceCommand extends DbCommand<MediaDevice, Void> {
  final MediaDatabase store;
  
  InsertSourceCommand(MediaDatabase store, MediaDevice... params) {
    super(params);
    this.store = store;
  }

  @Override
  public Void doInBackground(MediaDevice... params) {
    MediaDevice device = params[0];
    // Looked up before the try, so an exception here is not handled by this method;
    // DbCommand.execute catches and logs it instead.
    Pair<String,Integer> hostAndPort = store.getHostAndPort(device);
    MemorySource source = (MemorySource)device;
    // Build the ContentValues from the MediaDevice
    SQLiteDatabase db = null;    
    try {
      db = store.helper.getWritableDatabase();      
      
      ContentValues sourceValues = new ContentValues();
      sourceValues.put("_id", device.getHashedIdentifier());
      sourceValues.put("title", source.getTitle());      
      sourceValues.put("enabled", source.isEnabled2());
      // The provider is stored by its enum ordinal, so reordering the SourceType constants changes
      // the meaning of rows already stored.
      sourceValues.put("device_type", source.getProvider().ordinal());
      
      // DLNA servers take the three media flags from the server's own state; every other provider
      // gets 1 for each flag.
      if (source.getProvider() == SourceType.DLNA) {        
        DlnaServer server = (DlnaServer)source;
        
        sourceValues.put("musicEnabled", server.canBrowse());
        sourceValues.put("photosEnabled", server.isEnabled());
        sourceValues.put("videosEnabled", server.isOnline());
      }
      else {
        sourceValues.put("musicEnabled", 1);
        sourceValues.put("photosEnabled", 1);
        sourceValues.put("videosEnabled", 1);
      }
      
      sourceValues.putNull("thumbnail_uri");    
      sourceValues.put("online", true);
      JSONObject object = device.toJson();
      
      if (object != null) {
        sourceValues.put("json_md", object.toString());
      }
      else {
        sourceValues.putNull("json_md");
      }
      
      // host and port are put only when both halves are present; otherwise those columns take
      // their defaults.
      if (hostAndPort != null) {
        if ((hostAndPort.first != null) && (hostAndPort.second != null)) {
          sourceValues.put("host", hostAndPort.first);
          sourceValues.put("port", hostAndPort.second);
        }
      }
      
      // REPLACE removes any existing row with the same _id and inserts this one, so columns not
      // put here fall back to their defaults.
      db.insertWithOnConflict("sources", null, sourceValues, SQLiteDatabase.CONFLICT_REPLACE);      
    } 
    catch (SQLiteException e) {
      Logger.logDebug("SQLite exception " + e.getMessage());
    }
    catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    } 
    catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    } 
    finally {     
      if (db!=null) {
        db.close();
      }
    } 
      
    return null;    
  }

  @Override
  public void onPostExecute(Void result) {
    if (callback != null) {
      callback.onResult(result);
    }
  }
}
