/*
 * Writes a batch of scanned media items for one source into the files table and the per-type
 * metadata tables in a single transaction. For each item, a files row keyed by the item's hash is
 * written first. Photos then get photos_metadata and photo_album rows, audio gets an album row and
 * an audio_metadata row, and videos get a videos_metadata row. Date strings are parsed per
 * provider into seconds, except Facebook video dates, which are stored as given. Stored rotations
 * survive re-scans, and an exception while writing rows rolls back the whole batch.
 */
package com.selteza.android.rmms.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.dropbox.client2.RESTUtility;
import com.selteza.android.constants.MediaConstants.SourceType;
import com.selteza.android.dlnaserver.HexDigest;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.rmms.device.MediaDevice;
import com.selteza.android.structure.MediaItem;
import com.selteza.android.structure.MediaItemDLNAAudio;
import com.selteza.android.structure.MediaItemDropboxAudio;
import com.selteza.android.structure.MediaItemUSBAudio;
import com.selteza.android.structure.MemorySource;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

class UpsertMediaItemsCommand extends DbCommand {
  final MediaDatabase store;

  /**
   * The params are kept as given and reach upsertItems unchanged when the queue runs the command.
   */
  UpsertMediaItemsCommand(MediaDatabase store, Object... params) {
    super(params);
    this.store = store;    
  }

  /**
   * Hands the arguments packed by the constructor straight to upsertItems; the result is always
   * null.
   */
  @Override
  public Object doInBackground(Object... params) {
    return upsertItems(params);
  }

  @Override
  public void onPostExecute(Object result) {
    // The result is always null, so the cast succeeds and the Void overload runs.
    onPostExecute((Void) result);
  }

  public void onPostExecute(Void result) {
    if (callback != null) {
      callback.onResult(result);
    }
  }

  /**
   * Expects params[0] as MediaItem[], params[1] as MediaDevice and params[2] as Long; any other
   * types throw ClassCastException here. Always returns null.
   */
  public Void upsertItems(Object... params) {
    MediaItem[] items = (MediaItem[])params[0];    
    MediaDevice source = (MediaDevice)params[1];
    long scanNumber = (Long)params[2];
    // Opened outside the try, so a failure to open the database propagates to DbCommand.execute,
    // which logs it.
    SQLiteDatabase db = store.helper.getWritableDatabase();    
    // Each statement is compiled once and rebound for every item. Bindings carry over between
    // executions, so a slot that is not rebound for an item keeps the previous item's value.
    // The date slots are therefore cleared before each item's provider switch.
    SQLiteStatement fileStatement = db.compileStatement("INSERT OR REPLACE INTO files (_id, source_id, canonical_id, uri, date_modified, mime_type, hidden, rating, view_count, comments) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");    
    // The rotation value coalesces slot 6 with the stored rotation of the row whose file_id is
    // bound in slot 7, and falls back to 0. SQLite evaluates the subquery before REPLACE deletes
    // the old row, so a stored rotation of 90 stays 90, and a new file gets 0.
    SQLiteStatement photoStatement = db.compileStatement("INSERT OR REPLACE INTO photos_metadata (file_id, date_taken, photo_name, thumbnail_uri, scan_number, rotation) VALUES (?, ?, ?, ?, ?, coalesce(?, (select rotation from photos_metadata where file_id = ?),0))");
    SQLiteStatement photoAlbumStatement = db.compileStatement("INSERT OR REPLACE INTO photo_album (file_id, album_name) VALUES (?, ?)");
    // Uses the same rotation-preserving pattern as photos, with slots 10 and 11.
    SQLiteStatement videoStatement = db.compileStatement("INSERT OR REPLACE INTO videos_metadata (file_id, series, season, episode, video_name, duration, thumbnail_uri, scan_number, date_taken, rotation) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, coalesce(?, (select rotation from videos_metadata where file_id = ?),0))");    
    SQLiteStatement audioStatement = db.compileStatement("INSERT OR REPLACE INTO audio_metadata (file_id, album_key, artist_name, genre_name, track_name, track_number, duration, thumbnail_uri, scan_number) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");
    SQLiteStatement albumStatement = db.compileStatement("INSERT OR REPLACE INTO album (album_key, album_name) VALUES (?, ?)");
    // Loaded at most once per call, and only when an audio item has no genre or no album.
    String unknown = null;
    
    Logger.logDebug("Preparing to upsert " + items.length + " items.");
    // All items share one transaction, which commits only if setTransactionSuccessful is reached
    // after the last item.
    db.beginTransaction();    
    try {
      for (MediaItem item : items) {
        // When a row with this _id conflicts, REPLACE overwrites it whole, so hidden, view_count
        // and comments go back to the values bound below.
        fileStatement.bindString(1, item.getHash());
        // source_id matches the _id that InsertSourceCommand writes for the same device's hashed
        // identifier.
        fileStatement.bindString(2, source.getHashedIdentifier());
        
        if (item.getFilePath() != null) {
          fileStatement.bindString(4, item.getFilePath());
        }
        else {
          fileStatement.bindNull(4);
        }

        // date_modified gets the store's current time in seconds at upsert, not a time taken from
        // the item. It is NULL if the store returns none.
        if (store.currentTimeSeconds() != null) {
          fileStatement.bindLong(5, store.currentTimeSeconds());
        }
        else {
          fileStatement.bindNull(5);
        }
        
        if (item.getMimeType() != null) {
          fileStatement.bindString(6, item.getMimeType().toString());
        }
        else {
          fileStatement.bindNull(6); 
        }
        
        // Every upsert marks the file as not hidden.
        fileStatement.bindLong(7, 0);        
        fileStatement.bindLong(8, item.getIndex());
        
        // Default to zero for view count and "" for comments.
        fileStatement.bindLong(9, 0);
        fileStatement.bindString(10, "");
        
        // The files row is written before the type-specific rows, which use the same hash as their
        // file_id.
        fileStatement.execute();
        
        switch (item.getMediaType()) {
          case PICTURE:
            photoStatement.bindString(1, item.getHash());
            // Photo and video dates are chosen by the source's provider, while audio below
            // switches on the item's own provider.
            SourceType deviceType = ((MemorySource)source).getProvider();
            
            
            photoStatement.bindNull(2);
            // Each branch turns the description into whole seconds since the epoch, bound as text.
            // Integer division truncates, e.g. 1234567 ms becomes "1234".
            switch (deviceType) {
              case USB:
              case DLNA:
                if (item.getDescription() != null) {
                  try {
                    // USB and DLNA descriptions are parsed as ISO 8601 date-times; an unparseable
                    // one leaves the slot NULL.
                    photoStatement.bindString(2, "" + (ISODateTimeFormat.dateTimeParser().parseMillis(item.getDescription()) / 1000));
                  }
                  catch (IllegalArgumentException e) {
                    photoStatement.bindNull(2);
                  }
                }
                break;
              
              case DROPBOX:
                if (item.getDescription() != null) {
                  try {                    
                    // Dropbox descriptions go through the Dropbox client's date parser before
                    // conversion to seconds.
                    Date modDate = RESTUtility.parseDate(item.getDescription());                    
                    DateTime dt = new DateTime(modDate);
                    photoStatement.bindString(2, "" + (dt.getMillis() / 1000));  
                  }
                  catch (NumberFormatException e) {
                    photoStatement.bindNull(2);
                  }
                }
                break;                

              case PICASA:
                if (item.getDescription() != null) {
                  try {                    
                    // Picasa descriptions are parsed as epoch milliseconds; non-numeric text
                    // leaves the slot NULL.
                    photoStatement.bindString(2, "" + (Long.parseLong(item.getDescription()) / 1000));
                  }
                  catch (NumberFormatException e) {
                    photoStatement.bindNull(2);
                  }
                }
                break;
                
              case FACEBOOK:
                if (item.getDescription() != null) {
                  try {                    
                    // Facebook descriptions are also parsed as ISO 8601, to a DateTime that is
                    // then reduced to seconds.
                    DateTime dt = ISODateTimeFormat.dateTimeParser().parseDateTime(item.getDescription());                    
                    photoStatement.bindString(2, "" + (dt.getMillis() / 1000));  
                  }
                  catch (IllegalArgumentException e) {
                    photoStatement.bindNull(2);
                  }
                }
                break;

              default:
                // Other providers keep the NULL bound above for date_taken.
                Logger.logDebug("Unsupported deviceType for mediaType : " + deviceType + ":" +  item.getMediaType());
            }
                        
            if (item.getTitle() != null) {
              photoStatement.bindString(3, item.getTitle());
            }
            else {
              photoStatement.bindNull(3);
            }
            
            if (item.getThumbnail() != null) {
              photoStatement.bindString(4, item.getThumbnail());
            }
            else {
              photoStatement.bindNull(4);
            }
             
            // Tags the row with the caller's scan number from params[2].
            photoStatement.bindLong(5, scanNumber);
            
            // A null rotation keeps the stored one (see the coalesce in the statement).
            photoStatement.bindNull(6);
            photoStatement.bindString(7, item.getHash());
            
            photoStatement.execute();
            
            photoAlbumStatement.bindString(1, item.getHash());
            // A photo with no album gets a NULL album_name in photo_album.
            if (item.getAlbum() != null) {
              photoAlbumStatement.bindString(2, item.getAlbum());
            }
            else {
              photoAlbumStatement.bindNull(2);
            }
            
            photoAlbumStatement.execute();
            
            break;
            
          case AUDIO:
            String genres = null;
            // -1 marks an unknown track number; only DLNA and USB items supply a real one.
            int trackNumber = -1;
            
            switch (item.getProvider()) {
              case DROPBOX:                
                // For Dropbox audio the folder stands in as the genre. Each cast requires the item
                // to be that provider's audio class; otherwise the ClassCastException lands in the
                // generic catch and the whole batch rolls back.
                genres = ((MediaItemDropboxAudio)item).getFolder();
                break;
                
              case DLNA:
                genres = ((MediaItemDLNAAudio)item).getGenre();
                trackNumber = item.getTrackNumber();
                break;
                
              case USB_BROWSE:
              case USB:
                genres = ((MediaItemUSBAudio)item).getGenre();
                trackNumber = item.getTrackNumber();
                break;

              default:
                Logger.logDebug("Unsupported deviceType for mediaType : " + item.getProvider() + ":" +  item.getMediaType());
            }
            
            
            // insert the album prior to audio_metadata
            String album = item.getAlbum();            
            
            // The album key is derived from the source id and the album name
            StringBuilder sb = new StringBuilder();
            sb.append(source.getHashedIdentifier());
            sb.append(album);           
            
            // Because a null album appends as "null", every album-less track of one source shares
            // a single key. The same album name on two different sources hashes to two different
            // keys.
            String albumKey = HexDigest.sha1Hex(sb.toString());
            
            albumStatement.bindString(1, albumKey);
            if (album != null) {
              albumStatement.bindString(2, album);
            }
            else {
              // album_name is NOT NULL: a missing album is stored as Unknown, like a missing genre.
              if (unknown == null) {
                // Read from the app's string resources through MainActivity's application context,
                // which must exist when this command runs.
                unknown = MainActivity.getAppContext().getResources().getString(R.string.unknown);
              }
              albumStatement.bindString(2, unknown);
            }
            
            albumStatement.execute();
            
            // audio_metadata points to the album row through the same albumKey.
            audioStatement.bindString(1, item.getHash());
            audioStatement.bindString(2, albumKey);
            
            if (item.getArtist() != null) {
              audioStatement.bindString(3, item.getArtist());
            }
            else {
              audioStatement.bindNull(3);
            }
            
            // An empty genre string is treated the same as a missing one.
            if ((genres == null) || (genres.isEmpty())) {
              // insert Unknown as the genre when none is given
              if (unknown == null) {
                unknown = MainActivity.getAppContext().getResources().getString(R.string.unknown);
              }
              
              audioStatement.bindString(4, unknown);
            }
            else {
              audioStatement.bindString(4, genres);
            }
                       
            if (item.getTitle() != null) {
              audioStatement.bindString(5, item.getTitle());
            }
            else {
              audioStatement.bindNull(5);
            }
            
            audioStatement.bindLong(6, trackNumber);
           
            if (item.getDuration() != null) {
              // Duration is stored as the item's string, without conversion.
              audioStatement.bindString(7, item.getDuration());
            }
            else {
              audioStatement.bindNull(7);              
            }
            
            if (item.getThumbnail() != null) {
              audioStatement.bindString(8, item.getThumbnail());
            }
            else {
              audioStatement.bindNull(8);
            }
            
            // Tags the audio row with the scan number, as for photos and videos.
            audioStatement.bindLong(9, scanNumber);
            
            audioStatement.execute();
            break;
            
          case VIDEO:
            SourceType deviceType2 = ((MemorySource)source).getProvider();
            
            videoStatement.bindString(1, item.getHash());
            
            videoStatement.bindNull(9);
            switch (deviceType2) {
              case USB:
              case DLNA:
                if (item.getDescription() != null) {
                  try {                                                                                    
                    // Uses the same ISO 8601 parse as for photos, stored as seconds.
                    videoStatement.bindString(9, "" + (ISODateTimeFormat.dateTimeParser().parseMillis(item.getDescription()) / 1000));
                  }
                  catch (IllegalArgumentException e) {
                    videoStatement.bindNull(9);
                  }
                }
                break;
              
              case DROPBOX:
                if (item.getDescription() != null) {
                  try {                                                                                    
                    // Dropbox video dates are parsed as for photos and stored as seconds.
                    Date modDate = RESTUtility.parseDate(item.getDescription());                    
                    DateTime dt = new DateTime(modDate);
                    videoStatement.bindString(9, "" + (dt.getMillis() / 1000));
                  }
                  catch (IllegalArgumentException e) {
                    videoStatement.bindNull(9);
                  }
                }
                break;                

              case PICASA:
                if (item.getDescription() != null) {
                  try {                                                                                    
                    try {
                      // Picasa video descriptions are parsed as epoch milliseconds, e.g. "90000"
                      // is stored as "90".
                      long dt = Long.parseLong(item.getDescription());
                      videoStatement.bindString(9, "" + (dt / 1000));
                    }
                    catch (NumberFormatException e) {
                      videoStatement.bindNull(9);
                    }
                  }
                  catch (IllegalArgumentException e) {
                    videoStatement.bindNull(9);
                  }
                }
                break;

              case FACEBOOK:
                if (item.getDescription() != null) {
                  try {
                    // Facebook video descriptions are stored as given, without conversion to
                    // seconds.
                    videoStatement.bindString(9, item.getDescription());
                  }
                  catch (IllegalArgumentException e) {
                    videoStatement.bindNull(9);
                  }
                }
                break;
              
              default:
                Logger.logDebug("Unsupported deviceType for mediaType : " + deviceType2 + ":" +  item.getMediaType());
            }
            
            
            if (item.getTitle() != null) {
              videoStatement.bindString(5, item.getTitle());
            }
            else {
              videoStatement.bindNull(5);
            }
            
            if (item.getDuration() != null) {
              videoStatement.bindString(6, item.getDuration());
            }
            else {
              videoStatement.bindNull(6);              
            }
            
            if (item.getThumbnail() != null) 
              videoStatement.bindString(7, item.getThumbnail());
            else
              videoStatement.bindNull(7);            
            
            videoStatement.bindLong(8, scanNumber);
            
            // A NULL rotation keeps the stored rotation of the row matched by slot 11, or 0 for a
            // new file.
            videoStatement.bindNull(10);            
            videoStatement.bindString(11, item.getHash());
            
            videoStatement.execute();

            break;
            
          default:
            // Media types other than picture, audio and video get only their files row.
            Logger.logDebug("Hit default case");
        }        
      }      
      // Reached only if every item was written; any exception skips it, so the batch rolls back.
      db.setTransactionSuccessful();
    }
    catch (android.database.sqlite.SQLiteException e) {
      Logger.logDebug("SQLite exception " + e.getMessage());
    }
    catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
    catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    catch (Exception e) {
      Logger.logDebug("Exception caught.", e);
    }
    finally {
      // The statements are closed before the transaction ends below; a failed batch is rolled back.
      videoStatement.close();      
      audioStatement.close();
      photoStatement.close();      
      fileStatement.close();      
      photoAlbumStatement.close();
      albumStatement.close();
    }

    // Commits if the transaction was marked successful; otherwise rolls back every row written by
    // this call.
    db.endTransaction();    
    
    if (db!=null) {
      db.close();
    }
    
    return null;
  }
}
