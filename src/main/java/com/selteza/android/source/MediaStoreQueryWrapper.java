/*
 * Builds a browsable tree of external-storage media by querying Android's MediaStore and turning
 * rows into MediaItemUSB leaves or MediaContainerUSB and MediaContainerCombo folders, which are
 * appended to the sub-item Vector of the MediaObject passed in. Most public methods do their
 * querying on a new background-priority Thread; the caller can wait for it by passing async false.
 * Paged variants request rows through a "limit" URI parameter of "offset,count" and send a
 * "Media_object_updated" broadcast carrying the object's ID after each batch, then report an
 * expected count, mostly from getCount, through IMediaContainer.sourceCompleted. Leaves are also
 * handed on: audio goes to the native audio interface, and video and pictures go to the playback
 * controllers. Audio album art is shared through ImageManager.albumArtTable. Deeper browse levels
 * read their filter back from grouping keys that upper levels stored, such as "year-month-day" or
 * "genre@@artist@@album".
 */
package com.selteza.android.source;

import static com.selteza.android.constants.Constants.EXTERNAL_USB;
import static com.selteza.android.constants.Constants.ID3_GENRES;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.CursorJoiner;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.selteza.android.cache.ImageManager;
import com.selteza.android.constants.Constants.MEDIA_CONTAINER_TYPE;
import com.selteza.android.constants.Constants.MEDIA_PATHS;
import com.selteza.android.constants.Constants.MEDIA_TYPE;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.interfaces.IMediaContainer;
import com.selteza.android.playback.AudioSInterface;
import com.selteza.android.playback.PlaybackManager;
import com.selteza.android.playback.PlaybackManager.ImagePlaybackController;
import com.selteza.android.playback.PlaybackManager.PlaybackController;
import com.selteza.android.playback.PlaybackManager.VideoPlaybackController;
import com.selteza.android.structure.MediaContainer;
import com.selteza.android.structure.MediaContainerCombo;
import com.selteza.android.structure.MediaContainerUSB;
import com.selteza.android.structure.MediaItem;
import com.selteza.android.structure.MediaItemUSB;
import com.selteza.android.structure.MediaItemUSBAudio;
import com.selteza.android.structure.MediaItemUSBImage;
import com.selteza.android.structure.MediaItemUSBVideo;
import com.selteza.android.structure.MediaObject;
import com.selteza.android.structure.MediaSourceUSB;
import com.selteza.android.utils.MediaObjectComparator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class MediaStoreQueryWrapper
{
  /**
   * Log tag built from getName, so it is the fully qualified class name rather than the simple
   * one.
   */
  private final String TAG = MediaStoreQueryWrapper.class.getName();

  /* Context */
  private Context mContext;

  /**
   * Per-picture rotation store borrowed from the image playback controller, keyed by file path
   * with an int rotation as value; it is read and written only by setInitialOrientationOnPicture,
   * and a null value makes that method skip all rotation handling.
   */
  SharedPreferences mPreferences = null;

  /* Native Audio Interface */
  private AudioSInterface audioInt = null;

  /**
   * Every video or picture leaf built here is handed to one of these two controllers through
   * enqueue together with its parent's ID, and both are passed on to CommonUtils.SortPlaylist; the
   * fields use the base type but hold the image and video subtypes.
   */
  private PlaybackController imageController = null;
  private PlaybackController videoController = null;

   /**
    * mContext is assigned first because PlaybackManager.getInstance needs it for all three
    * lookups; image() must return an ImagePlaybackController and video() a VideoPlaybackController
    * or the casts throw ClassCastException here. audioInter may be null, because every
    * enqueueBrowsingItem call below sits in a try block that only logs.
    */
   public MediaStoreQueryWrapper(
      Context context, AudioSInterface audioInter)
   {
     mContext = context;
     // The rotation preferences are taken from the image controller so listings here and the
     // controller work on the same per-path rotation values.
     mPreferences = ((ImagePlaybackController)
                     PlaybackManager.getInstance(mContext).image()).mPreferences;
     audioInt = audioInter;
     imageController =
       (ImagePlaybackController) PlaybackManager.getInstance(mContext).image();
     videoController =
       (VideoPlaybackController) PlaybackManager.getInstance(mContext).video();
   }

  /**
   * Returns how many rows a query matches by running it once with count(*) appended to the
   * projection and reading that aggregate from the first row. Any failed query, null cursor, empty
   * cursor or non-numeric value ends as 0. Example: projection {title} becomes {title, count(*) as
   * total_size}; with 42 matching rows the first row holds "42" and 42 is returned.
   */
  public int getCount(ContentResolver resolver,
              String selection,
              String[] selectionArgs,
              String sortOrder,
              String[] projection,
              Uri uri)
  {

    // Stays null unless a count row is actually read, which makes the parse below fail and the
    // result 0.
    String returnSize = null;

    // The caller's projection is copied into a new list so its array is not changed; a null
    // projection leaves only the count column.
    List<String> sizeProjection = new ArrayList<String>();
    if (projection != null) {
        Collections.addAll(sizeProjection, projection);
    }

    // The projection is augmented to return the total number of items.
    // Later during query, mediacursor will contain 1 row, and
    // 1 column with the name of the column to use with the returned
    // total number being the amount of items.
    sizeProjection.add("count(*) as total_size");
    String[] projectionArray = new String[sizeProjection.size()];

    String[] projectionWithCount = sizeProjection.toArray(projectionArray);

    try
    {
      // The caller's selection, arguments and sort order are used unchanged so the count matches
      // the rows the later listing query returns; a limit parameter already on uri stays on it
      // too.
      final Cursor mediacursor = resolver.query(uri, projectionWithCount, selection, selectionArgs, sortOrder);
      // moveToFirst is false for an empty cursor, so returnSize stays null.
      if (mediacursor != null && mediacursor.moveToFirst())
      {
          returnSize = mediacursor.getString(mediacursor.getColumnIndexOrThrow("total_size"));
      }
      mediacursor.close();
    }catch (Exception e){
      // Only a fixed message is logged; the caller just sees a count of 0.
      Log.e(TAG, ">> Error in getCount");
    }

    int count = 0;

    try {
      // parseInt(null) or a non-numeric string throws NumberFormatException, which the empty catch
      // turns into the initial 0.
      count = Integer.parseInt(returnSize);
    }catch(Exception e){
    }
    return count;
  }

    /**
     * Lists every row of one media type (audio, video, picture or playlist) in batches of
     * pageSize, using the caller's query pieces, and appends each row to currentMediaObject's
     * sub-items as a leaf or playlist folder. The projection must contain the columns each type
     * reads below, including the caller-defined "time" and "date" aliases; a missing column throws
     * inside the page's try and stops paging with the rows read so far kept.
     */
    public void GetAllItemsWithPagination(
        final MEDIA_TYPE type,
        final ContentResolver resolver,
        final String selection,
        final String[] selectionArgs,
        final String sortOrder,
        final long pageSize,
        final String[] projection,
        final MediaObject currentMediaObject,
        final boolean  async)
    {
    // Fetched before the thread starts; the thread appends to this live Vector, so readers between
    // broadcasts can see a partly filled list.
    Vector<MediaObject> items = currentMediaObject.getSubItems();
    // Each call creates and starts its own thread, so two overlapping calls on one object both
    // append to the same Vector.
    Thread asyncThread = new Thread()
    {
      public void run()
      {
        /// Keep UI responsive

        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // stop ends the loop after a short page, a null cursor or any exception, and offset moves
        // forward by page after each full page. Example with pageSize 10 and 23 rows: offsets 0,
        // 10 and 20 return 10, 10 and 3 rows, and the short third page ends the loop after three
        // broadcasts.
        boolean stop = false;
        long offset = 0;
        long page = pageSize;
        // Declared outside the row loop but reset for every row below, so a row never keeps the
        // previous row's value.
        String thumbnail = null;
        Uri mediaStoreURI = null;
        // The same Intent object is sent after every page; listeners identify the refreshed object
        // through the ID extra.
        Intent intentUpdate = new Intent("Media_object_updated");
        intentUpdate.putExtra("ID", currentMediaObject.getID());

        // Types other than these four return here, before any count, broadcast or sourceCompleted
        // call.
        switch(type)
        {
        case AUDIO:
            mediaStoreURI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            break;
        case VIDEO:
            mediaStoreURI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            break;
        case PICTURE:
            mediaStoreURI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            break;
        case PLAYLIST:
            mediaStoreURI = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
            break;
        default:
            return;
        }

        /// Get the total number of items on the USB
        ///
        int returnSize = getCount(resolver, selection, selectionArgs, sortOrder, projection, mediaStoreURI);

        // continueThread returns true, so only stop ends this loop.
        while (!stop && continueThread(currentMediaObject))
        {
        // Each page is a separate query; any runtime exception from the row loop, such as a
        // missing column, lands in the catch at the bottom and ends paging with the rows already
        // added kept.
        try
        {
          /// Query for items of the appropriate page.
          ///
          Uri newMediaURI = mediaStoreURI
            .buildUpon()
            .appendQueryParameter("limit", offset + "," + page).build();
          // The page URI carries limit "offset,page", the SQLite form where the first number is
          // rows skipped and the second rows returned; offset 20 and page 10 ask for rows 21 to 30
          // of the sorted result.
          Cursor mediacursor = null;
          try {
            // A throwing query is only logged; the null cursor then sets stop below.
            mediacursor = resolver.query(newMediaURI, projection, selection, selectionArgs, sortOrder);
          } catch (Exception e){
              Log.e(TAG,"Exception ");
              }

          if(mediacursor != null) {
            // Row count of this page alone, so it is at most page.
            int size = mediacursor.getCount();
            for (int icount = 0; icount < size; icount++)
            {
              mediacursor.moveToPosition(icount);
              // Cleared per row so pictures and videos never inherit the previous row's thumbnail.
              thumbnail = null;
              MediaItemUSB media;
              String display;
              String path;
              switch(type)
              {
              // Audio rows also read ALBUM_ID, ALBUM, ARTIST and the "time" alias, so all must be
              // in the caller's projection.
              case AUDIO:
                media = new MediaItemUSBAudio();
                display = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                path = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                String albumID = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                String album = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                String artist = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                // "time" is an alias the caller's projection has to define, for example a strftime
                // of DURATION as the album queries below build it.
                String duration = mediacursor.getString(mediacursor.getColumnIndexOrThrow("time"));
                ((MediaItemUSBAudio)media).setAlbum(album);
                ((MediaItemUSBAudio)media).setArtist(artist);
                ((MediaItemUSBAudio)media).setDuration(duration);
                media.setDisplayName(display);
                media.setFilePath(path);
                // Art is looked up only when the native interface exists and the row has an album
                // id; the shared cache is checked first and only a miss costs an albums-table
                // query.
                if(audioInt != null && albumID != null) {
                  if (ImageManager.albumArtTable.containsKey(albumID)) {
                    thumbnail= ImageManager.albumArtTable.get(albumID);
                  } else {
                      thumbnail = getAlbumArt(albumID, resolver);
                    // A null result is not cached, so an album without art is queried again for
                    // each of its tracks.
                    if (thumbnail != null)
                      ImageManager.albumArtTable.put(albumID, thumbnail);
                  }
                }
                // Null when the row has no album id, audioInt is null or the album has no art.
                media.setThumbnail(thumbnail);
                try {
                  // A null audioInt throws NullPointerException here, which is caught and logged;
                  // the item is still added below.
                  audioInt.enqueueBrowsingItem(currentMediaObject.getID(), media);
                } catch (Exception e) {
                  Log.e(">>Service Error","<<");
                }
                // Added to the shared Vector right away, but listeners only hear of it through the
                // broadcast at the end of the page.
                items.add(media);
                currentMediaObject.hasAudio = true;
                break;
              // Video rows read the "date" and "time" aliases and _id besides TITLE and DATA.
              case VIDEO:
                media = new MediaItemUSBVideo();
                display = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                path = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                // For video the thumbnail field holds the row's _id string, whereas pictures below
                // store the path from the thumbnails table.
                thumbnail = mediacursor.getString(mediacursor.getColumnIndexOrThrow("_id"));
                String dateTaken = mediacursor.getString(mediacursor.getColumnIndexOrThrow("date"));
                String durationVideo = mediacursor.getString(mediacursor.getColumnIndexOrThrow("time"));
                ((MediaItemUSBVideo)media).setDatetaken(dateTaken);
                ((MediaItemUSBVideo)media).setDuration(durationVideo);
                media.setDisplayName(display);
                media.setFilePath(path);
                media.setThumbnail(thumbnail);
                items.add(media);
                currentMediaObject.hasVideo = true;
                videoController.enqueue(media, currentMediaObject.getID());
                break;
              // Picture rows need an ORIENTATION column for setInitialOrientationOnPicture and
              // cost one extra thumbnails query per row.
              case PICTURE:
                media = new MediaItemUSBImage();
                display = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE));
                path = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                String imageID = mediacursor.getString(mediacursor.getColumnIndexOrThrow("_id"));
                String dateTakenPic = mediacursor.getString(mediacursor.getColumnIndexOrThrow("date"));
                ((MediaItemUSBImage)media).setmDateTaken(dateTakenPic);
                // Runs before setFilePath, so the path is passed in; it reads ORIENTATION and may
                // store a rotation preference for this path.
                setInitialOrientationOnPicture((MediaItemUSB)media, mediacursor, path);
                thumbnail = getImageThumbnail(imageID,resolver);
                media.setDisplayName(display);
                media.setFilePath(path);
                media.setThumbnail(thumbnail);
                items.add(media);
                currentMediaObject.hasPictures = true;
                imageController.enqueue(media, currentMediaObject.getID());
                break;
              // Playlists become folder containers whose stored numeric id lets
              // GetAllAudioFromPlaylist build the members URI.
              case PLAYLIST:
                MediaContainerUSB playlist = new MediaContainerUSB(MEDIA_TYPE.PLAYLIST, MEDIA_CONTAINER_TYPE.FOLDER);
                // The _ID string is parsed with parseInt below; a non-numeric value throws and
                // ends paging through the outer catch.
                String playlistID = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID));
                display = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME));
                path = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.DATA));
                (playlist).setmPlayListID(Integer.parseInt(playlistID));
                playlist.setDisplayName(display);
                playlist.setFilePath(path);
                // The child's flow path mirrors the parent's: under the combined all-playlists
                // path it gets the combined playlist path, otherwise the per-source one.
                if (currentMediaObject.getFlowPath() ==  MEDIA_PATHS.ROOT_MUSIC_ALL_PLAYLISTS) {
                  playlist.setFlowPath(MEDIA_PATHS.ROOT_MUSIC_ALL_PLAYLISTS_PLAYLIST);
                } else {
                  playlist.setFlowPath(MEDIA_PATHS.ROOT_SOURCE_MUSIC_PLAYLISTS_PLAYLIST);
                }
                items.add(playlist);
                currentMediaObject.hasAudio = true;
                break;
              default:
                return;
              }
            }

            // Only the combined music list is kept sorted.
            if (currentMediaObject.getFlowPath() == MEDIA_PATHS.ROOT_MUSIC_ALL)
            {
                // Only the combined music list is sorted, and the whole Vector, earlier pages
                // included, is re-sorted after every page; SortPlaylist then passes the container
                // and the three queues on to CommonUtils.
                Collections.sort(items, MediaObjectComparator.DISPLAY_COMPARATOR);
                SortPlaylist(currentMediaObject);
            }

            // A page shorter than page means no rows are left; a full page moves offset on. When
            // the total is an exact multiple of page, one extra empty query is made before
            // stopping.
            if(size < page)
              stop = true;
            else
              offset += page;
            mediacursor.close();
          }
          else
          {
            // A null cursor means the query failed or the provider returned nothing, so paging
            // ends.
            stop = true;
          }
        }catch(Exception e){
          // Any runtime failure ends paging but still falls through to the broadcast and, after
          // the loop, to sourceCompleted.
          stop = true;
        }
        // Sent once per loop pass, including the last short, empty or failed page.
        mContext.sendBroadcast(intentUpdate);
        }
        // currentMediaObject must implement IMediaContainer or this cast throws and the thread
        // ends without reporting completion.
        IMediaContainer container = (IMediaContainer)currentMediaObject;
        // Inform the container, how many items are expected and that
        // they have been discovered.
        container.sourceCompleted(EXTERNAL_USB, returnSize);
        
      }
    };
    // The thread is always started; with async false the caller waits in join. An interrupt during
    // join only prints the stack trace and returns, while the thread keeps filling the Vector.
    asyncThread.start();
    if(!async)
    {
      try {
        asyncThread.join();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Maps rows to items the same way as the paged listing but with one unlimited query, one
   * broadcast and one sourceCompleted call. Pictures here get no orientation or rotation. Because
   * the row loop has no surrounding try, a missing column or non-numeric playlist id throws out of
   * run and the thread ends before the broadcast and sourceCompleted.
   */
  public void GetAllItemsWithoutPagination (
        final MEDIA_TYPE type,
        final ContentResolver resolver,
        final String selection,
        final String[] selectionArgs,
        final String sortOrder,
        final String[] projection,
        final MediaObject currentMediaObject,
        final boolean async
        )
  {
    // The live Vector the thread appends to; it is fetched on the caller's thread before start.
    Vector<MediaObject> items = currentMediaObject.getSubItems();
    Thread asyncThread = new Thread()
    {
      public void run()
      {
        //// Keep UI responsive
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        Intent intentUpdate = new Intent("Media_object_updated");
        intentUpdate.putExtra("ID", currentMediaObject.getID());
        Uri mediaStoreURI = null;
        // Unknown types return before anything is counted, queried or broadcast.
        switch(type)
        {
        case AUDIO:
            mediaStoreURI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            break;
        case VIDEO:
            mediaStoreURI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            break;
        case PICTURE:
            mediaStoreURI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            break;
        case PLAYLIST:
            mediaStoreURI = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
            break;
        default:
            return;
        }

        /// Get the total number of items on the USB
        ///
        int returnSize = getCount(resolver, selection, selectionArgs, sortOrder, projection, mediaStoreURI);
        Cursor mediacursor = null;

        /// Query for all items of the specified type
        try {
          // No limit parameter is added, so every matching row comes back in one cursor and all of
          // them are walked before listeners hear anything.
          mediacursor = resolver.query(mediaStoreURI, projection, selection, selectionArgs, sortOrder);
        } catch (Exception e){
        Log.e(TAG,"Exception ");
        }

        // A null cursor skips the row loop but still leads to the broadcast and a sourceCompleted
        // call with the getCount total.
        if(mediacursor != null)
        {
          int size = mediacursor.getCount();
          for(int icount = 0; icount < size; icount++)
          {
            mediacursor.moveToPosition(icount);
            // Declared per row, so it is null unless this row's branch sets it.
            String thumbnail = null;
            String display;
            String path;

            switch(type)
            {
            case AUDIO:
              {
                MediaItemUSB media = new MediaItemUSBAudio();
                display = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                path = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                String albumID = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                String album = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                String artist = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                String duration = mediacursor.getString(mediacursor.getColumnIndexOrThrow("time"));
                ((MediaItemUSBAudio)media).setAlbum(album);
                ((MediaItemUSBAudio)media).setArtist(artist);
                ((MediaItemUSBAudio)media).setDuration(duration);
                // Unlike the paged listing, art is looked up even when audioInt is null; cache
                // hits come from albumArtTable, misses query the albums table, and only non-null
                // results are cached.
                if(albumID != null)
                {
                  if(ImageManager.albumArtTable.containsKey(albumID))
                  {
                    thumbnail= ImageManager.albumArtTable.get(albumID);
                  }
                  else
                  {
                    thumbnail = getAlbumArt(albumID, resolver);
                    if(thumbnail!= null)
                      ImageManager.albumArtTable.put(albumID, thumbnail);
                  }
                }
                media.setDisplayName(display);
                media.setFilePath(path);
                media.setThumbnail(thumbnail);
                items.add(media);
                currentMediaObject.hasAudio = true;
                // Handed to the native interface after it is added; a null audioInt throws
                // NullPointerException here, which is caught and logged.
                try
                {
                  audioInt.enqueueBrowsingItem(currentMediaObject.getID(), media);
                }
                catch (Exception e)
                {
                  Log.e(">>Service Error","<<");
                }
                break;
              }
            case VIDEO:
              {
                MediaItemUSB media = new MediaItemUSBVideo();
                display = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                path = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                // The row's _id string is stored as the video thumbnail value.
                thumbnail = mediacursor.getString(mediacursor.getColumnIndexOrThrow("_id"));
                String dateTaken = mediacursor.getString(mediacursor.getColumnIndexOrThrow("date"));
                String durationVideo = mediacursor.getString(mediacursor.getColumnIndexOrThrow("time"));
                ((MediaItemUSBVideo)media).setDatetaken(dateTaken);
                ((MediaItemUSBVideo)media).setDuration(durationVideo);
                media.setDisplayName(display);
                media.setFilePath(path);
                media.setThumbnail(thumbnail);
                items.add(media);
                currentMediaObject.hasVideo = true;
                videoController.enqueue(media, currentMediaObject.getID());
                break;
              }
            // No orientation handling on this path, so ORIENTATION need not be in the projection;
            // the item is enqueued to the image controller before it is added to the Vector.
            case PICTURE:
              {
                MediaItemUSB media = new MediaItemUSBImage();
                display = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE));
                path = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                String imageID = mediacursor.getString(mediacursor.getColumnIndexOrThrow("_id"));
                String dateTakenPic = mediacursor.getString(mediacursor.getColumnIndexOrThrow("date"));
                ((MediaItemUSBImage)media).setmDateTaken(dateTakenPic);
                thumbnail = getImageThumbnail(imageID,resolver);
                media.setDisplayName(display);
                media.setFilePath(path);
                media.setThumbnail(thumbnail);
                imageController.enqueue(media, currentMediaObject.getID());
                items.add(media);
                currentMediaObject.hasPictures = true;
                break;
              }
            // The playlist id must parse as an int; otherwise NumberFormatException escapes run
            // and nothing is broadcast.
            case PLAYLIST:
              {
                MediaContainerUSB playlist = new MediaContainerUSB(MEDIA_TYPE.PLAYLIST, MEDIA_CONTAINER_TYPE.FOLDER);
                String playlistID = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID));
                display = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME));
                path = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.DATA));
                (playlist).setmPlayListID(Integer.parseInt(playlistID));
                playlist.setDisplayName(display);
                playlist.setFilePath(path);

                if (currentMediaObject.getFlowPath() ==  MEDIA_PATHS.ROOT_MUSIC_ALL_PLAYLISTS)
                {
                  playlist.setFlowPath(MEDIA_PATHS.ROOT_MUSIC_ALL_PLAYLISTS_PLAYLIST);
                }
                else
                {
                  playlist.setFlowPath(MEDIA_PATHS.ROOT_SOURCE_MUSIC_PLAYLISTS_PLAYLIST);
                }
                items.add(playlist);
                currentMediaObject.hasAudio = true;
                break;
              }
            default:
                mediacursor.close();
              return;
            }
          }
          // Closed only after every row is read; the early return in the default branch closes it
          // separately.
          mediacursor.close();
        }
        // One broadcast covers the whole listing.
        mContext.sendBroadcast(intentUpdate);

        IMediaContainer container = (IMediaContainer)currentMediaObject;
        // Inform the container, how many items are expected and that
        // they have been discovered.
        container.sourceCompleted(EXTERNAL_USB, returnSize);
      }
    };
    // With async false the caller blocks here until all rows are read; an interrupt only prints
    // the stack trace.
    asyncThread.start();
    if(!async)
    {
      try {
        asyncThread.join();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Fetches one window of rows of one media type, rows startingIndex to startingIndex+pageSize-1,
   * and adds bare items that carry only a display name and path. Only audio, video and picture are
   * handled; any other type returns before any query, broadcast or sourceCompleted. The count
   * passed to sourceCompleted still covers all matching rows, not just this window.
   */
  public void GetAllItemsPageWise (
          final MEDIA_TYPE type,
          final ContentResolver resolver,
          final String selection,
          final String[] selectionArgs,
          final String sortOrder,
          final String[] projection,
          final int  startingIndex,
          final int  pageSize,
          final MediaObject currentMediaObject,
          final boolean  async
          )
  {
    // Items are appended after whatever the Vector already holds, so calling this for consecutive
    // windows builds the list up one window at a time.
    Vector<MediaObject> items = currentMediaObject.getSubItems();
    Thread asyncThread = new Thread()
    {
      public void run()
      {
        //// Keep UI responsive
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        Intent intentUpdate = new Intent("Media_object_updated");
        intentUpdate.putExtra("ID", currentMediaObject.getID());

        Uri mediaStoreURI = null;
        switch(type)
        {
        case AUDIO:
            mediaStoreURI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            break;
        case VIDEO:
            mediaStoreURI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            break;
        case PICTURE:
            mediaStoreURI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            break;
        default:
           return;
        }

        /// Get the total number of items on the USB
        ///
        int returnSize = getCount(resolver, selection, selectionArgs, sortOrder, projection, mediaStoreURI);

        /// Query for items of the appropriate page.
        ///
        mediaStoreURI = mediaStoreURI.buildUpon().appendQueryParameter("limit", startingIndex + "," + pageSize).build();
        // The limit is "startingIndex,pageSize": startingIndex 30 and pageSize 15 return at most
        // rows 31 to 45 of the sorted result.
        Cursor mediacursor = null;
        try
        {
          mediacursor = resolver.query(mediaStoreURI, projection, selection, selectionArgs, sortOrder);
        }
        catch (Exception e){
        Log.e(TAG,"Exception ");
        }

        if(mediacursor != null)
        {
          // Row count of this window only, so it is at most pageSize.
          int size = mediacursor.getCount();
          for(int icount = 0; icount < size; icount++)
          {
            mediacursor.moveToPosition(icount);
            String display;
            String path;
            MediaItemUSB media;
            // Only TITLE and DATA are read, so the projection needs just those two; no thumbnails,
            // album data, dates or orientation are set here.
            switch(type)
            {
            case AUDIO:
              media = new MediaItemUSBAudio();
              display =
                mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
              path = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
              currentMediaObject.hasAudio = true;
              break;
            case VIDEO:
              media = new MediaItemUSBVideo();
              display = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
              path = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
              currentMediaObject.hasVideo = true;
              break;
            case PICTURE:
              media = new MediaItemUSBImage();
              display = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE));
              path = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
              currentMediaObject.hasPictures = true;
              break;
            default:
              return;
            }
            // Name and path are set after the switch because they are read the same way for all
            // three types.
            media.setDisplayName(display);
            media.setFilePath(path);
            items.add(media);
            // A second switch hands each finished item to its consumer after it is added: audio to
            // the native interface with failures logged, video and pictures to their playback
            // controllers.
            switch(type)
            {
            case AUDIO:
              try {
                audioInt.enqueueBrowsingItem(currentMediaObject.getID(), media);
              } catch (Exception e) {
                Log.e(">>Service Error","<<");
              }
              break;
            case VIDEO:
              videoController.enqueue(media, currentMediaObject.getID());
              break;
            case PICTURE:
              imageController.enqueue(media, currentMediaObject.getID());
              break;
            default:
              break;
            }
          }
          mediacursor.close();
        }

        // A single broadcast follows the window, even when the query failed and nothing was added.
        mContext.sendBroadcast(intentUpdate);
        IMediaContainer container = (IMediaContainer)currentMediaObject;
        // Inform the container, how many items are expected and that
        // they have been discovered.
        container.sourceCompleted(EXTERNAL_USB, returnSize);
      }
    };
    asyncThread.start();
    if(!async)
    {
      try {
        asyncThread.join();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Tells whether MediaStore holds a file or, for a directory, any file beneath it, in the table
   * for type. A directory becomes DATA like "d/%" for a directory d, which matches entries at any
   * depth below it; a file becomes DATA = its absolute path. Unsupported types, failed queries and
   * no match all give false.
   */
  public boolean CheckFileIfMedia(File file, MEDIA_TYPE type, ContentResolver resolver)
  {
    String selection;
    Uri mediaStoreURI = null;
    String[] projection;
    String[] tmp;
    String sortOrder = null;

    // isDirectory is also false for paths that do not exist, so a missing path is checked as a
    // plain file and simply finds no row.
    if (file.isDirectory())
    {
      tmp = new String[1];
      tmp[0] = file.getAbsolutePath() + '/' + '%';
      // Only the operator is chosen here; the switch below prefixes the column name, giving for
      // audio "_data like ?".
      selection = " like ?";
    }
    else
    {
      tmp = new String[1];
      tmp[0] = file.getAbsolutePath();
      selection = " = ?";
    }

    switch(type)
    {
    case AUDIO:
        mediaStoreURI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        projection = new String[] {MediaStore.Audio.Media.TITLE};
        // Audio, video and pictures are matched on their media table's DATA column.
        selection = MediaStore.Audio.Media.DATA + selection;
        break;
    case VIDEO:
        mediaStoreURI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        projection = new String[] {MediaStore.Video.Media.TITLE};
        selection = MediaStore.Video.Media.DATA + selection;
        break;
    case PICTURE:
        mediaStoreURI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        projection = new String[] {MediaStore.Images.Media.TITLE};
        selection = MediaStore.Images.Media.DATA + selection;
        break;
    case PLAYLIST:
        mediaStoreURI = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        // Playlists are matched on the playlist table's own DATA column and project the playlist
        // NAME.
        projection = new String[] {MediaStore.Audio.Playlists.NAME};
        selection = MediaStore.Audio.Playlists.DATA + selection;
        break;
    default:
        return false;
    }

    // One row is enough to answer, so the query is capped with limit 1.
    mediaStoreURI = mediaStoreURI.buildUpon().appendQueryParameter("limit", "1").build();
    Cursor mediacursor = null;

    try
    {
      // tmp holds the single bound value, either the pattern or the exact path.
      mediacursor = resolver.query(mediaStoreURI, projection, selection, tmp, sortOrder);
    }
    catch (Exception e)
    {
      Log.e(TAG,"Exception ");
    }

    // Any returned row counts as a match; its contents are never read.
    if(mediacursor != null && mediacursor.getCount() > 0)
    {
      mediacursor.close();
      return true;
    }
    if(mediacursor != null)
      mediacursor.close();
    
    return false;
  }

  /**
   * Returns true only while MediaStore reports the scanner working on the "external" volume, read
   * from the single row of the scanner URI. No row, several rows, another volume or a null cursor
   * give false. The query is not wrapped in a try, so a provider exception reaches the caller.
   */
  public boolean isMediaScannerScanning(ContentResolver resolver) {
      boolean result = false;
      Cursor cursor = resolver.query(MediaStore.getMediaScannerUri(),
              new String[] { MediaStore.MEDIA_SCANNER_VOLUME }, null, null, null);
      if (cursor != null) {
          // Exactly one row is expected while a scan runs; any other count leaves the result
          // false.
          if (cursor.getCount() == 1) {
              cursor.moveToFirst();
              // Constant-first equals also handles a null column value, which gives false.
              result = "external".equals(cursor.getString(0));
          }
          cursor.close();
      }
      return result;
  }

  /**
   * Fills item's sub-items from the entries of its file path, synchronously on the calling thread.
   * While the scanner runs, entries come straight from the file system: each subdirectory becomes
   * a folder and, for audio, files whose names end with an extension from the audio string array
   * become items. Otherwise an entry is kept only if CheckFileIfMedia finds it, or something
   * beneath it, in the store. The size given to sourceCompleted is the raw entry count, including
   * skipped entries.
   */
  public void scanDirectory(MediaObject item, ContentResolver resolver)
  {
    MEDIA_TYPE type = item.getMediaType();
    String filePath = item.getFilePath();
    Vector<MediaObject> items = item.getSubItems();
    File file = new File(filePath);
    int size = 0;

    // Created up front and sent once at the end, whichever branch ran.
    Intent intentUpdate = new Intent("Media_object_updated");
    intentUpdate.putExtra("ID", item.getID());

    // While the MediaScanner is running, the items are listed from the file system directly
    if(isMediaScannerScanning(resolver))
    {
      if((file != null) && (file.isDirectory()))
      {
        // listFiles is called once for the count and again for the loop; size counts files and
        // subdirectories alike.
        size = file.listFiles().length;
        for (final File tmpFile : file.listFiles())
        {
          if (tmpFile.isDirectory())
          {
            // Every subdirectory is added as a folder here without checking its contents, since
            // the store may not yet list them.
            MediaContainerUSB folder = new MediaContainerUSB(type, MEDIA_CONTAINER_TYPE.FOLDER);
            folder.setDisplayName(tmpFile.getName());
            folder.setFilePath(tmpFile.getPath());
            MEDIA_PATHS flow = null;
            switch(type)
            {
            case AUDIO:
              // Only audio folders get the by-folder music flow path; other types leave it null.
              flow = MEDIA_PATHS.ROOT_SOURCE_MUSIC_BY_FOLDER;
              break;
            default:
              break;
            }
            folder.setFlowPath(flow);
            items.add(folder);
            item.hasAudio = true;
          }
          else
          {
            MediaItemUSB mediaItemUSB = null;
            String[] array = null;
            Resources res = mContext.getResources();

            switch (type)
            {
              case AUDIO:
                // Extensions come from the audio string array resource; a new item object is made
                // per file before the match test below.
                array = res.getStringArray(R.array.audio);
                mediaItemUSB = new MediaItemUSBAudio();
                break;
              case PICTURE:
                break;
              case VIDEO:
                break;
              case PLAYLIST:
                break;
              default:
                break;
            }

            // Each array entry e matches names ending in "." + e; endsWith is case-sensitive, so
            // the case of the extension must match an entry exactly.
            for (String string : array)
            {
              if (tmpFile.getName().endsWith("." + string))
              {
                mediaItemUSB.setDisplayName(tmpFile.getName());
                mediaItemUSB.setFilePath(tmpFile.getPath());
                items.add(mediaItemUSB);

                // Tested on the item's own type; only audio items are passed to the native
                // interface here.
                if(mediaItemUSB.getMediaType() == MEDIA_TYPE.AUDIO)
                {
                  // Inform native audio layer service of media items.
                  try
                  {
                    audioInt.enqueueBrowsingItem(item.getID(), mediaItemUSB);
                  }
                  catch (Exception e)
                  {
                    Log.e(">>Service Error","<<");
                  }
                }
              }
            }
          }
        }
      }
    }
    else
    {
      // With the scanner idle the store is taken as complete, so each entry must be found in it to
      // be shown.
      if((file != null) && (file.isDirectory()))
      {
        size = file.listFiles().length;
        for (final File tmpFile : file.listFiles())
        {
          // One store query per entry; a directory passes when any indexed file lies beneath it.
          if(CheckFileIfMedia(tmpFile, type, resolver))
          {
            // Folders here are created only for directories that contain indexed media of the
            // type.
            if (tmpFile.isDirectory())
            {
              MediaContainerUSB folder = new MediaContainerUSB(type, MEDIA_CONTAINER_TYPE.FOLDER);
              folder.setDisplayName(tmpFile.getName());
              folder.setFilePath(tmpFile.getPath());
              MEDIA_PATHS flow = null;
              switch(type)
              {
              case AUDIO:
                flow = MEDIA_PATHS.ROOT_SOURCE_MUSIC_BY_FOLDER;
                break;
              default:
                break;
              }
              folder.setFlowPath(flow);
              items.add(folder);
              item.hasAudio = true;
            }
            else
            {
              MediaItemUSB mediaItemUSB = null;
              String thumbnail = null;
              switch (type)
              {
              case AUDIO:
                mediaItemUSB = new MediaItemUSBAudio();
                // Art comes from the file's album id, found by its path in the audio table and
                // then looked up in the albums table.
                thumbnail = getAlbumArtFromFilePath(tmpFile.getPath(), resolver);
                // Inform native audio layer service of media items.
                try
                {
                  audioInt.enqueueBrowsingItem(item.getID(), mediaItemUSB);
                }
                catch (Exception e)
                {
                  Log.e(">>Service Error","<<");
                }
                break;
              case PICTURE:
                break;
              case VIDEO:
                break;
              case PLAYLIST:
                break;
              default:
                break;
              }
              // The display name is the bare file name; the path is the child's full path.
              mediaItemUSB.setDisplayName(tmpFile.getName());
              mediaItemUSB.setFilePath(tmpFile.getPath());
              mediaItemUSB.setThumbnail(thumbnail);
              items.add(mediaItemUSB);
            }
          }
        }
      }
    }
    // The broadcast and sourceCompleted run even when the path is not a directory, in which case
    // size is 0.
    mContext.sendBroadcast(intentUpdate);
    // item must implement IMediaContainer or this cast throws.
    IMediaContainer container = (IMediaContainer)item;
    // Inform the container, how many items are expected and that
    // they have been discovered.
    container.sourceCompleted(EXTERNAL_USB, size);
  }

  /**
   * Lists albums from the albums table in batches of 10 as ALBUM containers whose grouping key is
   * ALBUM_KEY and whose art is the ALBUM_ART value; GetAudioInAlbum later filters tracks by that
   * key. The caller's projection must include ALBUM, ALBUM_KEY and ALBUM_ART.
   */
  public void GetAllAudioAlbums(
          final ContentResolver resolver,
          final String selection,
          final String[] selectionArgs,
          final String sortOrder,
          final String[] projection,
          final MediaObject currentMediaObject,
          final boolean async)
  {
    Vector<MediaObject> items = currentMediaObject.getSubItems();
    Thread asyncThread = new Thread()
    {
      public void run()
      {
        //// Keep UI responsive
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        boolean stop = false;
        long offset = 0;
        // Fixed batch size: rows are fetched 10 at a time and a broadcast follows each batch.
        // Example: 25 albums give batches of 10, 10 and 5.
        long page = 10;

        Intent intentUpdate = new Intent("Media_object_updated");
        intentUpdate.putExtra("ID", currentMediaObject.getID());
        // The albums table is queried, not the media table, so each album appears once rather than
        // once per track.
        Uri mediaStoreURI = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;

        /// Get the total number of items on the USB.
        ///
        int returnSize = getCount(resolver, selection, selectionArgs, sortOrder, projection, mediaStoreURI);

        // Stops on a short batch, a null cursor or any exception.
        while (!stop && continueThread(currentMediaObject))
          {
        try
        {
          String display;
          String key;
          String album_art;

          /// Query for items of the specified type.
          ///
          Uri newMediaURI = mediaStoreURI.buildUpon().appendQueryParameter("limit", offset + "," + page).build();
          Cursor mediacursor = null;
          try
          {
            // A failed query leaves the cursor null, which stops paging on the next check.
            mediacursor = resolver.query(newMediaURI, projection, selection, selectionArgs, sortOrder);
          }
          catch (Exception e){
          Log.e(TAG,"Exception ");
          }
          if(mediacursor != null)
          {
            int size = mediacursor.getCount();
            for(int icount = 0; icount < size; icount++)
            {
              mediacursor.moveToPosition(icount);
              // Each row becomes an album container of audio type.
              MediaContainerUSB media = new MediaContainerUSB(MEDIA_TYPE.AUDIO, MEDIA_CONTAINER_TYPE.ALBUM);
              display = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM));
              key = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM_KEY));
              album_art = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM_ART));
              media.setDisplayName(display);
              // ALBUM_KEY rather than the album name is the key, so two albums sharing a name stay
              // apart when their tracks are listed.
              media.setUSBGroupingKey(key);
              media.setAlbumArt(album_art);
              currentMediaObject.hasAudio = true;
              // Under the per-source all-albums path the child gets the per-source album path; any
              // other parent gives the combined one.
              if(currentMediaObject.getFlowPath() ==  MEDIA_PATHS.ROOT_SOURCE_MUSIC_ALL_ALBUMS)
              {
                media.setFlowPath(MEDIA_PATHS.ROOT_SOURCE_MUSIC_ALL_ALBUMS_ALBUM);
              }
              else
              {
                media.setFlowPath(MEDIA_PATHS.ROOT_MUSIC_ALL_ALBUMS_ALBUM);
              }
              items.add(media);
            }

            // Same end test as the other paged listings: fewer than 10 rows means nothing is left.
            if(size < page)
              stop = true;
            else
              offset += page;
            mediacursor.close();
          }
          else
          {
            stop = true;
          }

          // Only the combined all-albums list is re-sorted by display name, once after every
          // batch, including the last.
          if(currentMediaObject.getFlowPath() == MEDIA_PATHS.ROOT_MUSIC_ALL_ALBUMS)
            Collections.sort(items, MediaObjectComparator.DISPLAY_COMPARATOR);
        }catch(Exception e){
          stop = true;
        }

        // One broadcast per batch, sent after the sort, so listeners see the list already ordered.
        mContext.sendBroadcast(intentUpdate);
          }
        IMediaContainer container = (IMediaContainer)currentMediaObject;
         // Inform the container, how many items are expected and that
        // they have been discovered.
        container.sourceCompleted(EXTERNAL_USB, returnSize);
      }
    };
    asyncThread.start();
    if(!async)
    {
      try {
        asyncThread.join();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }


  /**
   * Lists the tracks of one album, matched on the ALBUM_KEY stored as the container's grouping key
   * and ordered by track number, in a single query. Every track uses the container's thumbnail
   * instead of querying art per row. currentMediaObject must be a MediaContainerUSB or the casts
   * throw and the thread ends.
   */
  public void GetAudioInAlbum(
          final ContentResolver resolver,
          final MediaObject currentMediaObject,
          final boolean async)
  {
    Vector<MediaObject> items = currentMediaObject.getSubItems();
    Thread asyncThread = new Thread()
    {
      public void run()
      {
        //// Keep UI responsive
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        Intent intentUpdate = new Intent("Media_object_updated");
        intentUpdate.putExtra("ID", currentMediaObject.getID());
        // Read once and given to every track of the album.
        String artwork = ((MediaContainerUSB)currentMediaObject).getThumbnail();
        Uri mediaStoreURI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Matches on the album key, the same value GetAllAudioAlbums stored as grouping key.
        String selection = MediaStore.Audio.Media.ALBUM_KEY + "=?";
        // DURATION is in milliseconds; dividing by 1000 and formatting as unixepoch time yields
        // "HH-MM-SS". Example: 185000 ms is 185 s, shown as "00-03-05". Only the time of day is
        // printed, so durations of 24 hours or more wrap around.
        String[] projection = new String[] {
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ARTIST,
            "strftime(\"%H-%M-%S\", (" + MediaStore.Audio.Media.DURATION + "/1000), \"unixepoch\") as time"
        };
        // A null grouping key would be bound as a null argument, so the album container is
        // expected to carry one.
        String[] selectionArgs = new String[] { ((MediaContainerUSB)currentMediaObject).getUSBGroupingKey()};
        // Sorted by the TRACK column so tracks appear in album order.
        String sortOrder = MediaStore.Audio.Media.TRACK;

        /// Get the total number of items on the USB.
        ///
        int returnSize = getCount(resolver, selection, selectionArgs, sortOrder, projection, mediaStoreURI);

        ///  Query for items of the specified type.
        ///
        Cursor mediacursor = null;
        try
        {
          mediacursor = resolver.query(mediaStoreURI, projection, selection, selectionArgs, sortOrder);
        }
        catch (Exception e){
        Log.e(TAG,"Exception ");
        }

        if(mediacursor != null)
        {
          int size = mediacursor.getCount();
          for(int icount = 0; icount < size; icount++)
          {
            mediacursor.moveToPosition(icount);
            MediaItemUSBAudio media = new MediaItemUSBAudio();
            String display = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
            String path = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
            String album = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
            String artist = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
            String duration = mediacursor.getString(mediacursor.getColumnIndexOrThrow("time"));
            media.setAlbum(album);
            media.setArtist(artist);
            media.setDuration(duration);
            media.setDisplayName(display);
            media.setFilePath(path);
            // All tracks share the album's art; no albums-table or cache lookup happens here.
            media.setThumbnail(artwork);
            items.add(media);
            currentMediaObject.hasAudio = true;
            try
            {
              // Each track goes to the native interface after it is added; failures, including a
              // null audioInt, are logged.
              audioInt.enqueueBrowsingItem(currentMediaObject.getID(), media);
            }
            catch (Exception e)
            {
              Log.e(">>Service Error","<<");
            }
          }
          mediacursor.close();
        }

        // One broadcast after all tracks, since this listing is not paged.
        mContext.sendBroadcast(intentUpdate);
        IMediaContainer container = (IMediaContainer)currentMediaObject;
        /// Inform the container, how many items are expected and that
        /// they have been discovered.
        container.sourceCompleted(EXTERNAL_USB, returnSize);
      }
    };
    asyncThread.start();
    if(!async)
    {
      try {
        asyncThread.join();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Builds one artist folder per row of the audio media table, 10 rows per batch. Under the
   * per-source path every row is added, so duplicate rows give duplicate artists unless the
   * caller's projection or selection collapses them. Under the combined path a MediaContainerCombo
   * is added only when the Vector does not already contain an equal one.
   */
  public void GetAllAudioArtists(
          final ContentResolver resolver,
          final String selection,
          final String[] selectionArgs,
          final String sortOrder,
          final String[] projection,
          final MediaObject currentMediaObject,
          final boolean async)
  {
    Vector<MediaObject> items = currentMediaObject.getSubItems();
    Thread asyncThread = new Thread()
    {
      public void run()
      {
        /// Keep thread in background
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        long offset = 0;
        long page = 10;
        boolean stop = false;

        Intent intentUpdate = new Intent("Media_object_updated");
        intentUpdate.putExtra("ID", currentMediaObject.getID());

        // Artists are read from the audio media table, so the projection must include ARTIST and
        // the count reflects rows, not distinct artists, unless the caller's projection groups
        // them.
        Uri mediaStoreURI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        /// Get the total number of items on the USB.
        ///
        int returnSize = getCount(resolver, selection, selectionArgs, sortOrder, projection, mediaStoreURI);

        /// Loop during pagination
        ///
        while (!stop && continueThread(currentMediaObject))
        {
          // Any failure inside the batch, such as a missing ARTIST column, ends paging.
          try
          {
            /// Query for items of the specified page.
          ///
          Uri newMediaURI = mediaStoreURI.buildUpon().appendQueryParameter("limit", offset + "," + page).build();

          Cursor mediacursor = null;
          try
          {
            // The limit parameter walks the table 10 rows at a time from offset.
            mediacursor = resolver.query(newMediaURI,projection,selection,selectionArgs,sortOrder);
          }
          catch (Exception e){
          Log.e(TAG,"Exception ");
          }

          if(mediacursor != null)
            {
              int size = mediacursor.getCount();
              for(int icount = 0; icount < size; icount++)
              {
                mediacursor.moveToPosition(icount);
                // The artist name is both display name and grouping key, so GetAlbumByArtist and
                // GetAllAudioByArtist can filter on it.
                String display =
                  mediacursor.getString(
                  mediacursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                MediaContainer media;
                // The per-source path skips the duplicate check that the combined path performs
                // below.
                if(currentMediaObject.getFlowPath() ==  MEDIA_PATHS.ROOT_SOURCE_MUSIC_ALL_ARTISTS)
                {
                  media = new MediaContainerUSB(MEDIA_TYPE.AUDIO, MEDIA_CONTAINER_TYPE.ARTIST);
                  media.setFlowPath(MEDIA_PATHS.ROOT_SOURCE_MUSIC_ALL_ARTISTS_ARTIST);
                  media.setDisplayName(display);
                  ((MediaContainerUSB)media).setUSBGroupingKey(display);
                  items.add(media);
                }
                else
                {
                  // The combo is built before the check so contains can compare it with existing
                  // entries through its equals; a duplicate is dropped and never gets a flow path
                  // or keys.
                  media = new MediaContainerCombo(currentMediaObject.getMediaType(), display, MEDIA_CONTAINER_TYPE.ARTIST);
                  // contains scans the whole Vector each time, including entries from earlier
                  // batches.
                  if (!(items.contains(media)))
                  {
                    media.setFlowPath(MEDIA_PATHS.ROOT_MUSIC_ALL_ARTISTS_ARTIST);
                    ((MediaContainerCombo)media).setUSBGroupingKey(display);
                    ((MediaContainerCombo)media).setDLNAGroupingKey(display);
                    items.add(media);
                  }
                }
                currentMediaObject.hasAudio = true;
              }
              // A short batch ends the loop; a full one advances offset by 10.
              if(size < page)
                stop = true;
              else
                offset += page;
              mediacursor.close();
              }
            else
              stop = true;
            
            // Only the combined all-artists list is re-sorted, after each batch, including when
            // the cursor was null.
            if(currentMediaObject.getFlowPath() == MEDIA_PATHS.ROOT_MUSIC_ALL_ARTISTS)
              Collections.sort(items, MediaObjectComparator.DISPLAY_COMPARATOR);
          }catch(Exception e){
            stop = true;
          }

          // Broadcast once per loop pass, after sorting.
          mContext.sendBroadcast(intentUpdate);
        }
        IMediaContainer container = (IMediaContainer)currentMediaObject;
        // Inform the container, how many items are expected and that
        // they have been discovered.
        container.sourceCompleted(EXTERNAL_USB, returnSize);
      }
    };
    asyncThread.start();
    if(!async)
    {
      try {
        asyncThread.join();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Lists the albums of the artist named by artistSelected's display name in one query on the
   * albums table, sorted by album name. Each album container is keyed by its name and carries the
   * artist's grouping key as secondary key, the pair that GetAudioByAlbumByArtist filters tracks
   * by.
   */
  public void GetAlbumByArtist(
          final ContentResolver resolver,
          final MediaObject artistSelected,
          final boolean async)
  {
    Vector<MediaObject> items = artistSelected.getSubItems();
    Thread asyncThread = new Thread()
    {
      public void run()
      {
        /// Keep thread in background
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        Intent intentUpdate = new Intent("Media_object_updated");
        intentUpdate.putExtra("ID", artistSelected.getID());

        Uri mediaStoreURI = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        // "distinct " before the first column makes the provider's SELECT return each album name
        // and art pair once.
        String[] projection = new String[] {"distinct " + MediaStore.Audio.Albums.ALBUM,MediaStore.Audio.Albums.ALBUM_ART};
        // The filter uses the display name, while the secondary key below uses the grouping key;
        // for artists built by GetAllAudioArtists both hold the same string.
        String selection = MediaStore.Audio.Media.ARTIST + "=?";
        String[] selectionArgs = new String[] { artistSelected.getDisplayName() };
        // Sorted by album name, so albums appear alphabetically without any later sort.
        String sortOrder = MediaStore.Audio.Media.ALBUM;

        /// Get the total number of items on the USB.
        ///
        int returnSize = getCount(resolver, selection, selectionArgs, sortOrder, projection, mediaStoreURI);

        Cursor mediacursor = null;
        try {
          mediacursor = resolver.query(mediaStoreURI, projection, selection, selectionArgs, sortOrder);
        } catch (Exception e){
        Log.e(TAG,"Exception ");
        }

        if(mediacursor != null)
        {
          int size = mediacursor.getCount();
          for(int icount = 0; icount < size; icount++)
          {
            mediacursor.moveToPosition(icount);
            String display =
              mediacursor.getString(
              mediacursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
            // ALBUM_ART is a path to the album's artwork file or null when the album has none.
            String albumArt = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM_ART));
            MediaContainer media = new MediaContainerUSB(MEDIA_TYPE.AUDIO, MEDIA_CONTAINER_TYPE.ALBUM);
            ((MediaContainerUSB)media).setAlbumArt(albumArt);
            // Per-source artist parents give per-source album children; any other parent gives the
            // combined path.
            if(artistSelected.getFlowPath() ==  MEDIA_PATHS.ROOT_SOURCE_MUSIC_ALL_ARTISTS_ARTIST)
            {
              media.setFlowPath(MEDIA_PATHS.ROOT_SOURCE_MUSIC_ALL_ARTISTS_ARTIST_ALBUM);
            }
            else
            {
              media.setFlowPath(MEDIA_PATHS.ROOT_MUSIC_ALL_ARTISTS_ARTIST_ALBUM);
            }
            media.setDisplayName(display);
            // artistSelected must be a MediaContainer; the cast throws otherwise and the thread
            // ends.
            String secondaryKey = ((MediaContainer)artistSelected).getUSBGroupingKey();
            // The album name is the key here, not ALBUM_KEY, because the next level filters on the
            // ALBUM column.
            media.setUSBGroupingKey(display);
            media.setUSBSecondaryKey(secondaryKey);
            items.add(media);
            artistSelected.hasAudio = true;
          }
          mediacursor.close();
        }

        // One broadcast after all albums.
        mContext.sendBroadcast(intentUpdate);
        IMediaContainer container = (IMediaContainer)artistSelected;
        // Inform the container, how many items are expected and that
        // they have been discovered.
        container.sourceCompleted(EXTERNAL_USB, returnSize);
      }
    };
    asyncThread.start();
    if(!async)
    {
      try {
        asyncThread.join();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Lists one artist's tracks on one album, ordered by track, in a single query. Both filter
   * values come from the album container: the secondary key is the artist and the grouping key the
   * album name, in that order to match the two placeholders.
   */
  public void GetAudioByAlbumByArtist(
          final ContentResolver resolver,
          final MediaObject albumSelected,
          final boolean async)
  {
    Vector<MediaObject> items = albumSelected.getSubItems();
    Thread asyncThread = new Thread()
    {
      public void run()
      {
        /// Keep thread in background
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        Intent intentUpdate = new Intent("Media_object_updated");
        intentUpdate.putExtra("ID", albumSelected.getID());
        Uri mediaStoreURI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        String[] projection = new String[] {
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ARTIST,
            "strftime(\"%H-%M-%S\", (" + MediaStore.Audio.Media.DURATION + "/1000), \"unixepoch\") as time"
        };

        // Matches on names, so every album with this name by this artist is included.
        String selection = MediaStore.Audio.Media.ARTIST + "=? AND " + MediaStore.Audio.Media.ALBUM + "=?";
        String sortOrder = MediaStore.Audio.Media.TRACK;
        // Placeholder order is artist then album, so the secondary key must come first.
        String[] selectionArgs = new String[] {((MediaContainerUSB)albumSelected).getUSBSecondaryKey(),((MediaContainerUSB)albumSelected).getUSBGroupingKey()};
        // The album's thumbnail is given to every track; albumSelected must be a
        // MediaContainerUSB.
        String albumArt = ((MediaContainerUSB)albumSelected).getThumbnail();

        /// Get the total number of items on the USB.
        ///
        int returnSize = getCount(resolver, selection, selectionArgs, sortOrder, projection, mediaStoreURI);

        Cursor mediacursor = null;
        try
        {
          mediacursor = resolver.query(mediaStoreURI, projection, selection, selectionArgs, sortOrder);
        }
        catch (Exception e){
          Log.e(TAG,"Exception ");
          }

        if(mediacursor != null)
        {
          int size = mediacursor.getCount();
          for(int icount = 0; icount < size; icount++)
          {
            mediacursor.moveToPosition(icount);
            MediaItemUSBAudio media = new MediaItemUSBAudio();
            String display = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
            String path = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
            String album = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
            String artist = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
            String duration = mediacursor.getString(mediacursor.getColumnIndexOrThrow("time"));
            media.setAlbum(album);
            media.setArtist(artist);
            media.setDuration(duration);
            media.setDisplayName(display);
            media.setFilePath(path);
            // Same art for every track; no per-track lookups happen here.
            media.setThumbnail(albumArt);
            items.add(media);
            albumSelected.hasAudio = true;
            try
            {
              audioInt.enqueueBrowsingItem(albumSelected.getID(), media);
            }
            catch (Exception e)
            {
              Log.e(">>Service Error","<<");
            }
          }
          mediacursor.close();
        }

        mContext.sendBroadcast(intentUpdate);
        IMediaContainer container = (IMediaContainer)albumSelected;
        // Inform the container, how many items are expected and that
        // they have been discovered.
        container.sourceCompleted(EXTERNAL_USB, returnSize);
      }
    };
    asyncThread.start();
    if(!async)
    {
      try {
        asyncThread.join();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Lists every track of an artist, taken from the container's grouping key, sorted by title in
   * batches of 10. Album art is looked up only when the album id differs from the previous row's,
   * so a run of tracks from one album costs one query; the shared albumArtTable cache is not used
   * here. Example: album ids 5, 5, 7, 5 give queries for 5, 7 and 5 again, with the second row
   * reusing the art for 5.
   */
  public void GetAllAudioByArtist(
          final ContentResolver resolver,
          final MediaObject albumSelected,
          final boolean async)
  {
    Vector<MediaObject> items = albumSelected.getSubItems();
    Thread asyncThread = new Thread()
    {
      public void run()
      {
        /// Keep thread in background
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        long offset = 0;
        long page = 10;
        boolean stop = false;
        // The previous album id and art live for the whole thread, so reuse also spans batch
        // boundaries.
        String previousAlbumID = null;
        String previousAlbumArt = null;

        Intent intentUpdate = new Intent("Media_object_updated");
        intentUpdate.putExtra("ID", albumSelected.getID());
        Uri mediaStoreURI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        String[] projection = new String[] {
          MediaStore.Audio.Media.TITLE,
          MediaStore.Audio.Media.DATA,
          MediaStore.Audio.Media.ALBUM_ID,
          MediaStore.Audio.Media.ALBUM,
          MediaStore.Audio.Media.ARTIST,
          "strftime(\"%H-%M-%S\", (" + MediaStore.Audio.Media.DURATION + "/1000), \"unixepoch\") as time"
        };

      String selection = MediaStore.Audio.Media.ARTIST + "=?";
      // Sorting by title mixes albums, so the reuse above helps only when neighbouring titles
      // share an album.
      String sortOrder = MediaStore.Audio.Media.TITLE;
      // albumSelected is really the artist container and must be a MediaContainer whose grouping
      // key is the artist name.
      String[] selectionArgs = new String[] { ((MediaContainer)albumSelected).getUSBGroupingKey()};

      /// Get the total number of items on the USB.
      ///
      int returnSize = getCount(resolver, selection, selectionArgs, sortOrder, projection, mediaStoreURI);

      // Stops on a short batch, a null cursor or any exception.
      while (!stop && continueThread(albumSelected))
      {
        try
        {
          Uri newMediaURI = mediaStoreURI.buildUpon().appendQueryParameter("limit", offset + "," + page).build();
          Cursor mediacursor = null;

          try
          {
            mediacursor = resolver.query(newMediaURI,projection,selection,selectionArgs,sortOrder);
          }
          catch (Exception e){
          Log.e(TAG,"Exception ");
          }

          if(mediacursor != null)
          {
            int size = mediacursor.getCount();
            for(int icount = 0; icount < size; icount++)
            {
              mediacursor.moveToPosition(icount);
              // Null unless one of the branches below sets it, so a row with a null album id after
              // the first row gets no art.
              String albumArt = null;
              MediaItemUSBAudio media = new MediaItemUSBAudio();
              String display = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
              String path = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
              String albumID = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
              String album = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
              String artist = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
              String duration = mediacursor.getString(mediacursor.getColumnIndexOrThrow("time"));
              media.setAlbum(album);
              media.setArtist(artist);
              media.setDuration(duration);

              //reuse the album art of the previous item when the album is the same
              if(albumID != null && previousAlbumID != null)
              {
                //check if this album's ID is different from the current one, to avoid making a query
                if( !(previousAlbumID.equals(albumID)))
                {
                  previousAlbumID = albumID;
                  // A new album id costs one albums-table query; its result becomes the art reused
                  // by following rows of the same album.
                  albumArt = getAlbumArt(albumID,resolver);
                  previousAlbumArt = albumArt;
                }
                else
                  //this is the album art of this album
                  albumArt = previousAlbumArt;
              }
              else if(previousAlbumID == null)
              {
                // The first row always triggers a query, whether or not its album id is null.
                previousAlbumID = albumID;
                albumArt = getAlbumArt(albumID,resolver);
                previousAlbumArt = albumArt;
              }

              media.setDisplayName(display);
              media.setFilePath(path);
              media.setThumbnail(albumArt);
              items.add(media);
              albumSelected.hasAudio = true;
              try
              {
                audioInt.enqueueBrowsingItem(albumSelected.getID(), media);
              }
              catch (Exception e)
              {
                Log.e(">>Service Error","<<");
              }
            }
            if(size < page)
              stop = true;
            else
              offset += page;
          mediacursor.close();
          }
          else
          {
            stop = true;
          }
          // Only the combined artist "all" path is re-sorted by display name and passed to
          // SortPlaylist, after every batch.
          if(albumSelected.getFlowPath() == MEDIA_PATHS.ROOT_MUSIC_ALL_ARTISTS_ARTIST_ALL)
          {
            Collections.sort(items, MediaObjectComparator.DISPLAY_COMPARATOR);
            SortPlaylist(albumSelected);
          }
        }catch(Exception e){
          stop = true;
        }
          mContext.sendBroadcast(intentUpdate);
      }
        IMediaContainer container = (IMediaContainer)albumSelected;
        // Inform the container, how many items are expected and that
        // they have been discovered.
        container.sourceCompleted(EXTERNAL_USB, returnSize);
      }
    };
    asyncThread.start();
    if(!async)
    {
      try {
        asyncThread.join();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Groups the pictures or videos in the store by the year of DATE_TAKEN and adds one DATE
   * container per year, newest first, keyed by the year string for GetFoldersbyMonthInYear and
   * GetAllItemsInYear. The display is "year (count)", or "Unknown (count)" when the group's
   * epoch-seconds value is 0 or missing. Other media types return before any query.
   */
  public void GetFoldersbyYear(
          final ContentResolver resolver,
          final MediaObject currentMediaObject,
          final boolean async)
  {
    Vector<MediaObject> items = currentMediaObject.getSubItems();
    // Read on the caller's thread before start and used by the thread to pick the table.
    final MEDIA_TYPE type = currentMediaObject.getMediaType();
    Thread asyncThread = new Thread()
    {
      public void run()
      {
        /// Keep thread in background
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        Intent intentUpdate = new Intent("Media_object_updated");
        intentUpdate.putExtra("ID", currentMediaObject.getID());
        Uri mediaStoreURI = null;
        String columns = null;
        String[] projection = null;
        MEDIA_PATHS flow = null;
        String selection = null;

        switch(type)
        {
        case VIDEO:
            mediaStoreURI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            // COUNT(*) gives the rows per year; year is DATE_TAKEN in milliseconds divided by 1000
            // and formatted with %Y; the alias DATE_TAKEN + "1" is the same instant as epoch
            // seconds and is the "datetaken1" read below.
            columns = "COUNT(*) as items, strftime(\"%Y\", (" + MediaStore.Video.Media.DATE_TAKEN + "/1000), \"unixepoch\") as year,strftime(\"%s\", (" + MediaStore.Video.Media.DATE_TAKEN + "/1000), \"unixepoch\") as " + MediaStore.Video.Media.DATE_TAKEN +"1, "+MediaStore.Video.Media.DATE_TAKEN;
            projection = new String[] {columns};
            if(currentMediaObject.getFlowPath() ==  MEDIA_PATHS.ROOT_SOURCE_VIDEO_BY_DATE)
              flow = MEDIA_PATHS.ROOT_SOURCE_VIDEO_BY_DATE_BY_YEAR;
            else
              flow = MEDIA_PATHS.ROOT_VIDEO_BY_DATE_BY_YEAR;
            // The selection closes the provider's WHERE parenthesis and opens a GROUP BY, giving
            // WHERE (bucket_id!=0) GROUP BY (year); each result row is one year with its count.
            selection = MediaStore.Video.Media.BUCKET_ID+"!=0) GROUP BY ( year ";
            break;
        case PICTURE:
            mediaStoreURI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // Same columns as the video case except the raw DATE_TAKEN column, which nothing below
            // reads.
            columns = "COUNT(*) as items, strftime(\"%Y\", (" + MediaStore.Images.Media.DATE_TAKEN + "/1000), \"unixepoch\") as year,strftime(\"%s\", (" + MediaStore.Images.Media.DATE_TAKEN + "/1000), \"unixepoch\") as " + MediaStore.Images.Media.DATE_TAKEN +"1";
            projection = new String[] {columns};
            if(currentMediaObject.getFlowPath() ==  MEDIA_PATHS.ROOT_SOURCE_PICTURE_BY_DATE)
              flow = MEDIA_PATHS.ROOT_SOURCE_PICTURE_BY_DATE_BY_YEAR;
            else
              flow = MEDIA_PATHS.ROOT_PICTURE_BY_DATE_BY_YEAR;
            selection = MediaStore.Images.Media.BUCKET_ID+"!=0) GROUP BY ( year ";
            break;
        default:
            return;
        }

        //Get the total number of items on the USB.
        //
        int returnSize = getCount(resolver, selection, null, null, projection, mediaStoreURI);
        Cursor mediacursor = null;
        try
        {
          // "year desc" puts the newest year first; SQLite orders NULL lowest, so an undated group
          // comes last.
          mediacursor = resolver.query(mediaStoreURI, projection, selection, null, "year desc");
        }
        catch (Exception e){
        Log.e(TAG,"Exception ");
        }

        if(mediacursor != null)
        {
          int size = mediacursor.getCount();
          for(int icount = 0; icount < size; icount++)
          {
            mediacursor.moveToPosition(icount);
            MediaContainerUSB media = new MediaContainerUSB(type, MEDIA_CONTAINER_TYPE.DATE);
            String display;
            // getInt gives 0 for a null or "0" value, so undated groups and a zero timestamp both
            // display as Unknown. Example: a group of 12 rows in year Y shows "Y (12)"; without a
            // date it shows "Unknown (12)".
            if (mediacursor.getInt(mediacursor.getColumnIndexOrThrow("datetaken1")) != 0)
            {
              display =
                  mediacursor.getString(mediacursor.getColumnIndexOrThrow("year"))+
                  " (" +
                  mediacursor.getString(mediacursor.getColumnIndexOrThrow("items")) +
                  ")";
            }
            else
            {
              // The count is still shown for the Unknown group so the user sees how many undated
              // items exist.
              display =
                  "Unknown (" +
                  mediacursor.getString(mediacursor.getColumnIndexOrThrow("items")) +
                  ")";
            }
            // The raw year string becomes the key that child queries compare with strftime("%Y",
            // ...).
            String key = mediacursor.getString(mediacursor.getColumnIndexOrThrow("year"));
            media.setDisplayName(display);
            media.setUSBGroupingKey(key);
            media.setFlowPath(flow);

            // The child shares the parent's type, so this sets the parent flag for the type being
            // listed.
            if(media.getMediaType() == MEDIA_TYPE.PICTURE)
              currentMediaObject.hasPictures = true;
            else if(media.getMediaType() == MEDIA_TYPE.VIDEO)
              currentMediaObject.hasVideo = true;

            items.add(media);
          }
          mediacursor.close();
        }

        mContext.sendBroadcast(intentUpdate);
        IMediaContainer container = (IMediaContainer)currentMediaObject;
        // Inform the container, how many items are expected and that
        // they have been discovered.
        container.sourceCompleted(EXTERNAL_USB, returnSize);
      }
    };
    asyncThread.start();
    if(!async)
    {
      try {
        asyncThread.join();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Groups one year's pictures or videos by month, newest month first, and adds a DATE container
   * per month keyed "year-month", for example "Y-07", which the day level and GetAllItemsInMonth
   * split again. The year comes from yearSelected's grouping key, so yearSelected must be a
   * MediaContainerUSB.
   */
  public void GetFoldersbyMonthInYear(
          final ContentResolver resolver,
          final MediaObject yearSelected,
          final boolean async)
  {
    Vector<MediaObject> items = yearSelected.getSubItems();
    Thread asyncThread = new Thread()
    {
      public void run()
      {
        /// Keep thread in background
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        Intent intentUpdate = new Intent("Media_object_updated");
        intentUpdate.putExtra("ID", yearSelected.getID());
        MEDIA_TYPE type = yearSelected.getMediaType();

        String selection = null;
        Uri mediaStoreURI = null;
        MEDIA_PATHS flow = null;
        String[] projection = null;
        String[] selectionArgs = null;
        String columns = null;

        switch(type)
        {
        case VIDEO:
            mediaStoreURI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            // strftime %m yields a two-digit month such as "07", read below through the "month"
            // alias.
            columns = "COUNT(*) as items, strftime(\"%m\", (" + MediaStore.Video.Media.DATE_TAKEN + "/1000), \"unixepoch\") as month";
            projection = new String[] {columns};
            // The year placeholder is compared with strftime %Y of the date, and the trailing ")
            // group by ( month " uses the provider's WHERE parentheses to group per month.
            selection = "strftime(\"%Y\", (" + MediaStore.Video.Media.DATE_TAKEN + "/1000), \"unixepoch\")=? ) group by ( month ";
            if(yearSelected.getFlowPath() ==  MEDIA_PATHS.ROOT_SOURCE_VIDEO_BY_DATE_BY_YEAR)
              flow = MEDIA_PATHS.ROOT_SOURCE_VIDEO_BY_DATE_BY_YEAR_BY_MONTH;
            else
              flow = MEDIA_PATHS.ROOT_VIDEO_BY_DATE_BY_YEAR_BY_MONTH;
            break;
        case PICTURE:
            mediaStoreURI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            columns = "COUNT(*) as items, strftime(\"%m\", (" + MediaStore.Images.Media.DATE_TAKEN + "/1000), \"unixepoch\") as month";
            projection = new String[] {columns};
            selection = "strftime(\"%Y\", (" + MediaStore.Images.Media.DATE_TAKEN + "/1000), \"unixepoch\")=? ) group by ( month ";
            if(yearSelected.getFlowPath() ==  MEDIA_PATHS.ROOT_SOURCE_PICTURE_BY_DATE_BY_YEAR)
              flow = MEDIA_PATHS.ROOT_SOURCE_PICTURE_BY_DATE_BY_YEAR_BY_MONTH;
            else
              flow = MEDIA_PATHS.ROOT_PICTURE_BY_DATE_BY_YEAR_BY_MONTH;
            break;
        default:
            return;
        }
        // The single bound value is the year string stored by GetFoldersbyYear.
        selectionArgs = new String[] { ((MediaContainerUSB)yearSelected).getUSBGroupingKey() };

        //Get the total number of items on the USB.
        //
        int returnSize = getCount(resolver, selection, selectionArgs, null, projection, mediaStoreURI);
        Cursor mediacursor = null;
        try
        {
          // "month desc" compares the zero-padded strings, which keeps numeric order, December
          // first.
          mediacursor = resolver.query(mediaStoreURI, projection, selection, selectionArgs, "month desc");
        }
        catch (Exception e){
        Log.e(TAG,"Exception ");
        }

        if(mediacursor != null)
        {
          int size = mediacursor.getCount();
          for(int icount = 0; icount < size; icount++)
          {
            mediacursor.moveToPosition(icount);
            String display = null;
            MediaContainerUSB media = new MediaContainerUSB(type, MEDIA_CONTAINER_TYPE.DATE);
            String month =
              mediacursor.getString(
              mediacursor.getColumnIndexOrThrow("month"));
            // The two-digit month parses to 1 to 12, so "07" becomes 7 and displays as "July".
            switch(Integer.parseInt(month))
            {
            case 1:
              display = "January";
              break;
            case 2:
              display = "February";
              break;
            case 3:
              display = "March";
              break;
            case 4:
              display = "April";
              break;
            case 5:
              display = "May";
              break;
            case 6:
              display = "June";
              break;
            case 7:
              display = "July";
              break;
            case 8:
              display = "August";
              break;
            case 9:
              display = "September";
              break;
            case 10:
              display = "October";
              break;
            case 11:
              display = "November";
              break;
            case 12:
              display = "December";
              break;
            default:
              break;
            }
            // Example: month "07" with 5 rows gives "July (5)".
            display += " (" + mediacursor.getString(mediacursor.getColumnIndexOrThrow("items")) + ")";
            // The month keeps its leading zero so the child's strftime %m comparison matches; year
            // Y and month "07" give "Y-07".
            String key = ((MediaContainerUSB)yearSelected).getUSBGroupingKey()+"-"+mediacursor.getString(mediacursor.getColumnIndexOrThrow("month"));
            media.setDisplayName(display);
            media.setUSBGroupingKey(key);
            media.setFlowPath(flow);

            if(media.getMediaType() == MEDIA_TYPE.PICTURE)
              yearSelected.hasPictures = true;
            else if(media.getMediaType() == MEDIA_TYPE.VIDEO)
              yearSelected.hasVideo = true;

            items.add(media);

          }
          mediacursor.close();
        }

        mContext.sendBroadcast(intentUpdate);
        IMediaContainer container = (IMediaContainer)yearSelected;
        // Inform the container, how many items are expected and that
        // they have been discovered.
        container.sourceCompleted(EXTERNAL_USB, returnSize);
      }
    };
    asyncThread.start();
    if(!async)
    {
      try {
        asyncThread.join();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Groups one month's pictures or videos by day of month, newest first, and adds DATE containers
   * keyed "year-month-day" for GetItemsInDay. Year and month come from splitting monthSelected's
   * key at "-".
   */
  public void GetFoldersbyDayInMonth(
          final ContentResolver resolver,
          final MediaObject monthSelected,
          final boolean async)
  {
    Vector<MediaObject> items = monthSelected.getSubItems();
    Thread asyncThread = new Thread()
    {
      public void run()
      {
        /// Keep thread in background
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        Intent intentUpdate = new Intent("Media_object_updated");
        intentUpdate.putExtra("ID", monthSelected.getID());
        MEDIA_TYPE type = monthSelected.getMediaType();

        String selection = null;
        Uri mediaStoreURI = null;
        MEDIA_PATHS flow = null;
        String[] projection = null;
        String[] selectionArgs = null;
        String columns = null;

        switch(type)
        {
        case VIDEO:
            mediaStoreURI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            // strftime %d yields a two-digit day that is both shown and used as part of the key.
            columns = "COUNT(*) as items, strftime(\"%d\", (" + MediaStore.Video.Media.DATE_TAKEN + "/1000), \"unixepoch\") as day";
            projection = new String[] {columns};
            // Two placeholders, year then month, both compared as strftime strings, followed by
            // the same WHERE-parenthesis trick to group per day.
            selection = "strftime(\"%Y\", (" + MediaStore.Video.Media.DATE_TAKEN + "/1000), \"unixepoch\")=? and strftime(\"%m\", (" + MediaStore.Video.Media.DATE_TAKEN + "/1000), \"unixepoch\")=? ) group by ( day ";
            if(monthSelected.getFlowPath() ==  MEDIA_PATHS.ROOT_SOURCE_VIDEO_BY_DATE_BY_YEAR_BY_MONTH)
              flow = MEDIA_PATHS.ROOT_SOURCE_VIDEO_BY_DATE_BY_YEAR_BY_MONTH_BY_DAY;
            else
              flow = MEDIA_PATHS.ROOT_VIDEO_BY_DATE_BY_YEAR_BY_MONTH_BY_DAY;
            break;
        case PICTURE:
            mediaStoreURI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            columns = "COUNT(*) as items, strftime(\"%d\", (" + MediaStore.Images.Media.DATE_TAKEN + "/1000), \"unixepoch\") as day";
            projection = new String[] {columns};
            selection = "strftime(\"%Y\", (" + MediaStore.Images.Media.DATE_TAKEN + "/1000), \"unixepoch\")=? and strftime(\"%m\", (" + MediaStore.Images.Media.DATE_TAKEN + "/1000), \"unixepoch\")=? ) group by ( day ";
            if(monthSelected.getFlowPath() ==  MEDIA_PATHS.ROOT_SOURCE_PICTURE_BY_DATE_BY_YEAR_BY_MONTH)
              flow = MEDIA_PATHS.ROOT_SOURCE_PICTURE_BY_DATE_BY_YEAR_BY_MONTH_BY_DAY;
            else
              flow = MEDIA_PATHS.ROOT_PICTURE_BY_DATE_BY_YEAR_BY_MONTH_BY_DAY;
            break;
        default:
            return;
        }
        // Example: key "Y-07" splits into year "Y" and month "07"; the zero-padded month matches
        // strftime %m.
        String year = ((MediaContainerUSB)monthSelected).getUSBGroupingKey().split("-")[0];
        String month = ((MediaContainerUSB)monthSelected).getUSBGroupingKey().split("-")[1];
        selectionArgs = new String[] { year,month };

        //Get the total number of items on the USB.
        //
        int returnSize = getCount(resolver, selection, selectionArgs, null, projection, mediaStoreURI);
        Cursor mediacursor = null;
        try
        {
          // "day desc" lists the latest day first; the zero padding keeps string and numeric order
          // the same.
          mediacursor = resolver.query(mediaStoreURI, projection, selection, selectionArgs, "day desc");
        }
        catch (Exception e){
          Log.e(TAG,"Exception ");
          }

        if(mediacursor != null)
        {
          int size = mediacursor.getCount();
          for(int icount = 0; icount < size; icount++)
          {
            mediacursor.moveToPosition(icount);
            MediaContainerUSB media = new MediaContainerUSB(type, MEDIA_CONTAINER_TYPE.DATE);
            // Display is the two-digit day and the count, for example "03 (4)".
            String display =
              mediacursor.getString(
              mediacursor.getColumnIndexOrThrow("day")) +
              " (" +
              mediacursor.getString(
              mediacursor.getColumnIndexOrThrow("items")) +
              ")";
            // Example: year Y, month "07" and day "03" give key "Y-07-03".
            String key =
              year + "-" + month + "-" +
              mediacursor.getString(
              mediacursor.getColumnIndexOrThrow("day"));
            media.setDisplayName(display);
            media.setUSBGroupingKey(key);
            media.setFlowPath(flow);

            if(media.getMediaType() == MEDIA_TYPE.PICTURE)
              monthSelected.hasPictures = true;
            else if(media.getMediaType() == MEDIA_TYPE.VIDEO)
              monthSelected.hasVideo = true;

            items.add(media);
          }
          mediacursor.close();
        }
        mContext.sendBroadcast(intentUpdate);
        IMediaContainer container = (IMediaContainer)monthSelected;
        // Inform the container, how many items are expected and that
        // they have been discovered.
        container.sourceCompleted(EXTERNAL_USB, returnSize);
      }
    };
    asyncThread.start();
    if(!async)
    {
      try {
        asyncThread.join();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Lists the pictures or videos whose DATE_TAKEN falls on the day in daySelected's
   * "year-month-day" key, newest first, 10 per batch. Each item is added and then enqueued to the
   * video or image controller.
   */
  public void GetItemsInDay(
          final ContentResolver resolver,
          final MediaObject daySelected,
          final boolean async)
  {
    Vector<MediaObject> items = daySelected.getSubItems();
    Thread asyncThread = new Thread()
    {
      public void run()
      {
        /// Keep thread in background
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        long offset = 0;
        long page = 10;
        boolean stop = false;

        Intent intentUpdate = new Intent("Media_object_updated");
        intentUpdate.putExtra("ID", daySelected.getID());
        MEDIA_TYPE type = daySelected.getMediaType();

        Uri mediaStoreURI = null;
        String selection = null;
        String[] projection = null;
        String sortOrder = null;
        String[] selectionArgs = null;

        switch(type)
        {
        case VIDEO:
            mediaStoreURI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            // Order matters: rows are read through projection[0] to [2] as title, path and id, so
            // reordering this array changes what is read.
            projection = new String[] {
              MediaStore.Video.Media.TITLE,
              MediaStore.Video.Media.DATA,
              MediaStore.Video.Media._ID,
              "strftime(\"%Y/%m/%d\", (" + MediaStore.Video.Media.DATE_TAKEN + "/1000), \"unixepoch\") as date",
              "strftime(\"%H-%M-%S\", (" + MediaStore.Video.Media.DURATION + "/1000), \"unixepoch\") as time"
            };
            // All three date parts are compared as strftime strings computed in UTC, because
            // unixepoch formatting without the localtime modifier applies no offset.
            selection =
              "strftime(\"%Y\", (" + MediaStore.Video.Media.DATE_TAKEN + "/1000), \"unixepoch\")=? " +
              "and " +
              "strftime(\"%m\", (" + MediaStore.Video.Media.DATE_TAKEN + "/1000), \"unixepoch\")=? " +
              "and " +
              "strftime(\"%d\", (" + MediaStore.Video.Media.DATE_TAKEN + "/1000), \"unixepoch\")=?";
            // Newest first, sorted on the raw millisecond column.
            sortOrder = MediaStore.Video.Media.DATE_TAKEN + " desc";
            break;
        case PICTURE:
            mediaStoreURI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // Pictures carry ORIENTATION instead of the "time" alias, because
            // setInitialOrientationOnPicture reads it.
            projection = new String[] {
              MediaStore.Images.Media.TITLE,
              MediaStore.Images.Media.DATA,
              MediaStore.Images.Media._ID,
              "strftime(\"%Y/%m/%d\", (" + MediaStore.Images.Media.DATE_TAKEN + "/1000), \"unixepoch\") as date",
              MediaStore.Images.Media.ORIENTATION
            };
            selection =
                "strftime(\"%Y\", (" + MediaStore.Images.Media.DATE_TAKEN + "/1000), \"unixepoch\")=? " +
                "and " +
                "strftime(\"%m\", (" + MediaStore.Images.Media.DATE_TAKEN + "/1000), \"unixepoch\")=? " +
                "and " +
                "strftime(\"%d\", (" + MediaStore.Images.Media.DATE_TAKEN + "/1000), \"unixepoch\")=?";
            sortOrder = MediaStore.Images.Media.DATE_TAKEN + " desc";
            break;
        default:
            return;
        }
        // The key is split three times; each part is zero-padded as the grouping levels stored it.
        String year = ((MediaContainerUSB)daySelected).getUSBGroupingKey().split("-")[0];
        String month = ((MediaContainerUSB)daySelected).getUSBGroupingKey().split("-")[1];
        String day = ((MediaContainerUSB)daySelected).getUSBGroupingKey().split("-")[2];
        selectionArgs = new String[] { year,month,day };

        //Get the total number of items on the USB.
        //
        int returnSize = getCount(resolver, selection, selectionArgs, sortOrder, projection, mediaStoreURI);
        while (!stop && continueThread(daySelected))
        {
          try
          {
            Uri newMediaURI = mediaStoreURI.buildUpon().appendQueryParameter("limit", offset + "," + page).build();
            Cursor mediacursor = null;
            try
            {
              mediacursor = resolver.query(newMediaURI,projection,selection,selectionArgs,sortOrder);
            }
            catch (Exception e){
            Log.e(TAG,"Exception ");
            }

            if(mediacursor != null)
            {
              int size = mediacursor.getCount();
              for(int icount = 0; icount < size; icount++)
              {
                mediacursor.moveToPosition(icount);
                MediaItemUSB media = null;
                String thumbnail = null;
                // Display and path are looked up by projection entry rather than by constant, so
                // the same code serves both tables.
                String display = mediacursor.getString(mediacursor.getColumnIndexOrThrow(projection[0]));
                String path = mediacursor.getString(mediacursor.getColumnIndexOrThrow(projection[1]));

                switch(type)
                {
                case VIDEO:
                  media = new MediaItemUSBVideo();
                  // Videos keep their _id string as thumbnail; pictures query the thumbnails table
                  // instead.
                  thumbnail = mediacursor.getString(mediacursor.getColumnIndexOrThrow(projection[2]));
                  String dateTaken = mediacursor.getString(mediacursor.getColumnIndexOrThrow("date"));
                  String durationVideo = mediacursor.getString(mediacursor.getColumnIndexOrThrow("time"));
                  ((MediaItemUSBVideo)media).setDatetaken(dateTaken);
                  ((MediaItemUSBVideo)media).setDuration(durationVideo);
                  daySelected.hasVideo = true;
                  
                  break;
                case PICTURE:
                  media = new MediaItemUSBImage();
                  String imageID = mediacursor.getString(mediacursor.getColumnIndexOrThrow(projection[2]));
                  String dateTakenPic = mediacursor.getString(mediacursor.getColumnIndexOrThrow("date"));
                  // One extra thumbnails query per picture row.
                  thumbnail = getImageThumbnail(imageID,resolver);
                  ((MediaItemUSBImage)media).setmDateTaken(dateTakenPic);
                  setInitialOrientationOnPicture((MediaItemUSB)media, mediacursor, path);
                  daySelected.hasPictures = true;
                  break;
                default:
                  break;
                }
                media.setDisplayName(display);
                media.setFilePath(path);
                media.setThumbnail(thumbnail);
                items.add(media);
                // Enqueued only after the item is in the Vector.
                switch(type)
                {
                case VIDEO:
                  videoController.enqueue(media, daySelected.getID());
                  break;
                case PICTURE:
                  imageController.enqueue(media, daySelected.getID());
                  break;
                default:
                  break;
                }
              }
              if(size < page)
                stop = true;
              else
                offset += page;
              mediacursor.close();
            }
            else
            {
              stop = true;
            }
          }catch(Exception e){
            stop = true;
          }
          mContext.sendBroadcast(intentUpdate);
        }
        IMediaContainer container = (IMediaContainer)daySelected;
        // Inform the container, how many items are expected and that
        // they have been discovered.
        container.sourceCompleted(EXTERNAL_USB, returnSize);
      }
    };
    asyncThread.start();
    if(!async)
    {
      try {
        asyncThread.join();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Lists the pictures or videos taken in the month of monthSelected's "year-month" key, newest
   * first, 10 per batch, with the same per-row handling as the day listing.
   */
  public void GetAllItemsInMonth(
          final ContentResolver resolver,
          final MediaObject monthSelected,
          final boolean async)
  {
    Vector<MediaObject> items = monthSelected.getSubItems();
    Thread asyncThread = new Thread()
    {
      public void run()
      {
        /// Keep thread in background
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        long offset = 0;
        long page = 10;
        boolean stop = false;

        Intent intentUpdate = new Intent("Media_object_updated");
        intentUpdate.putExtra("ID", monthSelected.getID());
        MEDIA_TYPE type = monthSelected.getMediaType();

        Uri mediaStoreURI = null;
        String selection = null;
        String[] projection = null;
        String sortOrder = null;
        String[] selectionArgs = null;

        switch(type)
        {
        case VIDEO:
            mediaStoreURI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            projection = new String[] {
              MediaStore.Video.Media.TITLE,
              MediaStore.Video.Media.DATA,
              MediaStore.Video.Media._ID,
              "strftime(\"%Y/%m/%d\", (" + MediaStore.Video.Media.DATE_TAKEN + "/1000), \"unixepoch\") as date",
              "strftime(\"%H-%M-%S\", (" + MediaStore.Video.Media.DURATION + "/1000), \"unixepoch\") as time"
            };
            // Year and month placeholders, compared as strftime strings in UTC.
            selection =
              "strftime(\"%Y\", (" + MediaStore.Video.Media.DATE_TAKEN + "/1000), \"unixepoch\")=? " +
              "and " +
              "strftime(\"%m\", (" + MediaStore.Video.Media.DATE_TAKEN + "/1000), \"unixepoch\")=?";
            sortOrder = MediaStore.Video.Media.DATE_TAKEN + " desc";
            break;
        case PICTURE:
            mediaStoreURI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            projection = new String[] {
              MediaStore.Images.Media.TITLE,
              MediaStore.Images.Media.DATA,
              MediaStore.Images.Media._ID,
              "strftime(\"%Y/%m/%d\", (" + MediaStore.Images.Media.DATE_TAKEN + "/1000), \"unixepoch\") as date",
              MediaStore.Images.Media.ORIENTATION
            };
            selection =
                "strftime(\"%Y\", (" + MediaStore.Images.Media.DATE_TAKEN + "/1000), \"unixepoch\")=? " +
                "and " +
                "strftime(\"%m\", (" + MediaStore.Images.Media.DATE_TAKEN + "/1000), \"unixepoch\")=?";
            sortOrder = MediaStore.Images.Media.DATE_TAKEN + " desc";
            break;
        default:
            return;
        }
        // A key without a "-" would make index 1 throw and end the thread before any broadcast.
        String year = ((MediaContainerUSB)monthSelected).getUSBGroupingKey().split("-")[0];
        String month = ((MediaContainerUSB)monthSelected).getUSBGroupingKey().split("-")[1];
        selectionArgs = new String[] { year,month };

        //Get the total number of items on the USB.
        //
        int returnSize = getCount(resolver, selection, selectionArgs, sortOrder, projection, mediaStoreURI);
        while (!stop && continueThread(monthSelected))
        {
          try
          {
            Uri newMediaURI = mediaStoreURI.buildUpon().appendQueryParameter("limit", offset + "," + page).build();
            Cursor mediacursor = null;
            try
            {
              mediacursor = resolver.query(newMediaURI,projection,selection,selectionArgs,sortOrder);
            } catch (Exception e) {
            Log.e(TAG,"Exception ");
            }
            if(mediacursor != null)
            {
              int size = mediacursor.getCount();
              for(int icount = 0; icount < size; icount++)
              {
                mediacursor.moveToPosition(icount);
                MediaItemUSB media = null;
                String thumbnail = null;

                String display = mediacursor.getString(mediacursor.getColumnIndexOrThrow(projection[0]));
                String path = mediacursor.getString(mediacursor.getColumnIndexOrThrow(projection[1]));

                // Pictures get orientation and a thumbnails query; videos get date, duration and
                // their id as thumbnail.
                switch(type)
                {
                case VIDEO:
                  media = new MediaItemUSBVideo();
                  thumbnail = mediacursor.getString(mediacursor.getColumnIndexOrThrow(projection[2]));
                  String dateTaken = mediacursor.getString(mediacursor.getColumnIndexOrThrow("date"));
                  String durationVideo = mediacursor.getString(mediacursor.getColumnIndexOrThrow("time"));
                  ((MediaItemUSBVideo)media).setDatetaken(dateTaken);
                  ((MediaItemUSBVideo)media).setDuration(durationVideo);
                  monthSelected.hasVideo = true;
                  break;
                case PICTURE:
                  media = new MediaItemUSBImage();
                  String imageID = mediacursor.getString(mediacursor.getColumnIndexOrThrow(projection[2]));
                  String dateTakenPic = mediacursor.getString(mediacursor.getColumnIndexOrThrow("date"));
                  thumbnail = getImageThumbnail(imageID,resolver);
                  ((MediaItemUSBImage)media).setmDateTaken(dateTakenPic);
                  setInitialOrientationOnPicture((MediaItemUSB)media, mediacursor, path);
                  monthSelected.hasPictures = true;
                  break;
                default:
                  break;
                }
                media.setDisplayName(display);
                media.setFilePath(path);
                media.setThumbnail(thumbnail);
                items.add(media);
                // Enqueued after the item is added; the controller receives the month container's
                // ID.
                switch(type)
                {
                case VIDEO:
                  videoController.enqueue(media, monthSelected.getID());
                  break;
                case PICTURE:
                  imageController.enqueue(media, monthSelected.getID());
                  break;
                default:
                  break;
                }
              }
              if(size < page)
                stop = true;
              else
                offset += page;
              mediacursor.close();
            }
            else
            {
              stop = true;
            }
          }catch(Exception e){
            stop = true;
          }
          
          mContext.sendBroadcast(intentUpdate);
        }
        IMediaContainer container = (IMediaContainer)monthSelected;
        // Inform the container, how many items are expected and that
        // they have been discovered.
        container.sourceCompleted(EXTERNAL_USB, returnSize);
      }
    };
    asyncThread.start();
    if(!async)
    {
      try {
        asyncThread.join();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Lists the pictures or videos taken in the year held as yearSelected's grouping key, newest
   * first, 10 per batch, with the same per-row handling as the month and day listings.
   */
  public void GetAllItemsInYear(
          final ContentResolver resolver,
          final MediaObject yearSelected,
          final boolean async)
  {
    Vector<MediaObject> items = yearSelected.getSubItems();
    Thread asyncThread = new Thread() {
      public void run()
      {
        /// Keep thread in background
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        long offset = 0;
        long page = 10;
        boolean stop = false;

        Intent intentUpdate = new Intent("Media_object_updated");
        intentUpdate.putExtra("ID", yearSelected.getID());
        MEDIA_TYPE type = yearSelected.getMediaType();

        Uri mediaStoreURI = null;
        String selection = null;
        String[] projection = null;
        String sortOrder = null;
        String[] selectionArgs = null;

        switch(type)
        {
        case VIDEO:
            mediaStoreURI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            projection = new String[] {
              MediaStore.Video.Media.TITLE,
              MediaStore.Video.Media.DATA,
              MediaStore.Video.Media._ID,
              "strftime(\"%Y/%m/%d\", (" + MediaStore.Video.Media.DATE_TAKEN + "/1000), \"unixepoch\") as date",
              "strftime(\"%H-%M-%S\", (" + MediaStore.Video.Media.DURATION + "/1000), \"unixepoch\") as time"
            };
            // A single year placeholder compared with strftime %Y in UTC.
            selection = "strftime(\"%Y\", (" + MediaStore.Video.Media.DATE_TAKEN + "/1000), \"unixepoch\")=?";
            sortOrder = MediaStore.Video.Media.DATE_TAKEN + " desc";
            break;
        case PICTURE:
            mediaStoreURI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            projection = new String[] {
              MediaStore.Images.Media.TITLE,
              MediaStore.Images.Media.DATA,
              MediaStore.Images.Media._ID,
              "strftime(\"%Y/%m/%d\", (" + MediaStore.Images.Media.DATE_TAKEN + "/1000), \"unixepoch\") as date",
              MediaStore.Images.Media.ORIENTATION
              };
            selection = "strftime(\"%Y\", (" + MediaStore.Images.Media.DATE_TAKEN + "/1000), \"unixepoch\")=?";
            sortOrder = MediaStore.Images.Media.DATE_TAKEN + " desc";
            break;
        default:
            return;
        }
        // The whole key is the year here; no split is needed.
        String year = ((MediaContainerUSB)yearSelected).getUSBGroupingKey();
        selectionArgs = new String[] { year };

        //Get the total number of items on the USB.
        //
        int returnSize = getCount(resolver, selection, selectionArgs, sortOrder, projection, mediaStoreURI);
        // Stops on a short batch, a null cursor or any exception.
        while (!stop && continueThread(yearSelected))
        {
          try
          {
            Uri newMediaURI = mediaStoreURI.buildUpon().appendQueryParameter("limit", offset + "," + page).build();
            Cursor mediacursor = null;
            try
            {
              mediacursor = resolver.query(newMediaURI,projection,selection,selectionArgs,sortOrder);
            } catch (Exception e){
            Log.e(TAG,"Exception ");
            }
            if(mediacursor != null)
            {
              int size = mediacursor.getCount();
              for(int icount = 0; icount < size; icount++)
              {
                mediacursor.moveToPosition(icount);
                MediaItemUSB media = null;
                String thumbnail = null;
                 String display = mediacursor.getString(mediacursor.getColumnIndexOrThrow(projection[0]));
                String path = mediacursor.getString(mediacursor.getColumnIndexOrThrow(projection[1]));

                switch(type)
                {
                case VIDEO:
                  media = new MediaItemUSBVideo();
                  thumbnail = mediacursor.getString(mediacursor.getColumnIndexOrThrow(projection[2]));
                  String dateTaken = mediacursor.getString(mediacursor.getColumnIndexOrThrow("date"));
                  String durationVideo = mediacursor.getString(mediacursor.getColumnIndexOrThrow("time"));
                  ((MediaItemUSBVideo)media).setDatetaken(dateTaken);
                  ((MediaItemUSBVideo)media).setDuration(durationVideo);
                  yearSelected.hasVideo = true;
                  break;
                case PICTURE:
                  media = new MediaItemUSBImage();
                  String imageID = mediacursor.getString(mediacursor.getColumnIndexOrThrow(projection[2]));
                  thumbnail = getImageThumbnail(imageID,resolver);
                  String dateTakenPic = mediacursor.getString(mediacursor.getColumnIndexOrThrow("date"));
                  ((MediaItemUSBImage)media).setmDateTaken(dateTakenPic);
                  setInitialOrientationOnPicture((MediaItemUSB)media, mediacursor, path);
                  yearSelected.hasPictures = true;
                  break;
                default:
                  break;
                }
                media.setDisplayName(display);
                media.setFilePath(path);
                media.setThumbnail(thumbnail);
                items.add(media);
                switch(type)
                {
                case VIDEO:
                  videoController.enqueue(media, yearSelected.getID());
                  break;
                case PICTURE:
                  imageController.enqueue(media, yearSelected.getID());
                  break;
                default:
                  break;
                }
              }
              if(size < page)
                stop = true;
              else
                offset += page;
              mediacursor.close();
            }
            else
            {
              stop = true;
            }
          }catch(Exception e){
            stop = true;
          }
          mContext.sendBroadcast(intentUpdate);
        }
        IMediaContainer container = (IMediaContainer)yearSelected;
        // Inform the container, how many items are expected and that
        // they have been discovered.
        container.sourceCompleted(EXTERNAL_USB, returnSize);
      }
    };

    asyncThread.start();
    if(!async)
    {
      try {
        asyncThread.join();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Lists all pictures or videos with no filter, newest DATE_TAKEN first, 10 per batch;
   * yearSelected only supplies the type, the ID and the target Vector.
   */
  public void GetAllItemsByDate(
          final ContentResolver resolver,
          final MediaObject yearSelected,
          final boolean async)
  {
    Vector<MediaObject> items = yearSelected.getSubItems();
    Thread asyncThread = new Thread() {
      public void run()
      {
        /// Keep thread in background
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        long offset = 0;
        long page = 10;
        boolean stop = false;

        Intent intentUpdate = new Intent("Media_object_updated");
        intentUpdate.putExtra("ID", yearSelected.getID());
        // Left null, together with selectionArgs, so every row of the table is returned.
        String selection = null;
        MEDIA_TYPE type = yearSelected.getMediaType();

        Uri mediaStoreURI = null;
        String[] projection = null;
        String sortOrder = null;
        String[] selectionArgs = null;

        switch(type)
        {
        case VIDEO:
          {
            mediaStoreURI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            projection = new String[] {
              MediaStore.Video.Media.TITLE,
              MediaStore.Video.Media.DATA,
              MediaStore.Video.Media._ID,
              "strftime(\"%Y/%m/%d\", (" + MediaStore.Video.Media.DATE_TAKEN + "/1000), \"unixepoch\") as date",
              "strftime(\"%H-%M-%S\", (" + MediaStore.Video.Media.DURATION + "/1000), \"unixepoch\") as time"
            };
            // Only the sort order differs between types besides the projection.
            sortOrder = MediaStore.Video.Media.DATE_TAKEN + " desc";
            break;
          }
        case PICTURE:
          {
            mediaStoreURI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            projection = new String[] {
              MediaStore.Images.Media.TITLE,
              MediaStore.Images.Media.DATA,
              MediaStore.Images.Media._ID,
              "strftime(\"%Y/%m/%d\", (" + MediaStore.Images.Media.DATE_TAKEN + "/1000), \"unixepoch\") as date",
              MediaStore.Images.Media.ORIENTATION
            };
            sortOrder = MediaStore.Images.Media.DATE_TAKEN + " desc";
            break;
          }
        default:
          return;
        }

        //Get the total number of items on the USB.
        //
        int returnSize = getCount(resolver, selection, selectionArgs, sortOrder, projection, mediaStoreURI);
        // Stops on a short batch, a null cursor or any exception.
        while (!stop && continueThread(yearSelected))
        {
          try
          {
            Uri newMediaURI = mediaStoreURI.buildUpon().appendQueryParameter("limit", offset + "," + page).build();
            Cursor mediacursor = null;
            try
            {
              mediacursor = resolver.query(newMediaURI,projection,selection,selectionArgs,sortOrder);
            } catch (Exception e){
            Log.e(TAG,"Exception ");
            }
            if(mediacursor != null)
            {
              int size = mediacursor.getCount();
              for(int icount = 0; icount < size; icount++)
              {
                mediacursor.moveToPosition(icount);
                MediaItemUSB media = null;
                String thumbnail = null;

                String display = mediacursor.getString(mediacursor.getColumnIndexOrThrow(projection[0]));
                String path = mediacursor.getString(mediacursor.getColumnIndexOrThrow(projection[1]));

                switch(type)
                {
                case VIDEO:
                  media = new MediaItemUSBVideo();
                  thumbnail = mediacursor.getString(mediacursor.getColumnIndexOrThrow(projection[2]));
                  String dateTaken = mediacursor.getString(mediacursor.getColumnIndexOrThrow("date"));
                  String durationVideo = mediacursor.getString(mediacursor.getColumnIndexOrThrow("time"));
                  ((MediaItemUSBVideo)media).setDatetaken(dateTaken);
                  ((MediaItemUSBVideo)media).setDuration(durationVideo);
                  yearSelected.hasVideo = true;
                  break;
                case PICTURE:
                  media = new MediaItemUSBImage();
                  String imageID = mediacursor.getString(mediacursor.getColumnIndexOrThrow(projection[2]));
                  thumbnail = getImageThumbnail(imageID,resolver);
                  String dateTakenPic = mediacursor.getString(mediacursor.getColumnIndexOrThrow("date"));
                  ((MediaItemUSBImage)media).setmDateTaken(dateTakenPic);
                  setInitialOrientationOnPicture((MediaItemUSB)media, mediacursor, path);
                  yearSelected.hasPictures = true;
                  break;
                default:
                  break;
                }
                media.setDisplayName(display);
                media.setFilePath(path);
                media.setThumbnail(thumbnail);
                items.add(media);
                switch(type)
                {
                case VIDEO:
                  videoController.enqueue(media, yearSelected.getID());
                  break;
                case PICTURE:
                  imageController.enqueue(media, yearSelected.getID());
                  break;
                default:
                  break;
                }
              }
              if(size < page)
                stop = true;
              else
                offset += page;
              mediacursor.close();
            }
            else
            {
              stop = true;
            }
          }catch(Exception e){
            stop = true;
          }
          mContext.sendBroadcast(intentUpdate);
        }
        IMediaContainer container = (IMediaContainer)yearSelected;
        // Inform the container, how many items are expected and that
        // they have been discovered.
        container.sourceCompleted(EXTERNAL_USB, returnSize);
      }
    };
    asyncThread.start();
    if(!async)
    {
      try {
        asyncThread.join();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Lists genres from the genres table in batches of 10. A numeric name within the range of
   * ID3_GENRES is shown as "number - table entry"; any other name is shown unchanged. The raw name
   * becomes the grouping key that the genre levels below use to look up the genre id, and the DLNA
   * key is an upnp:genre equality on the same name.
   */
  public void GetAllAudioGenres(
          final ContentResolver resolver,
          final String selection,
          final String[] selectionArgs,
          final String sortOrder,
          final String[] projection,
          final MediaObject currentMediaObject,
          final boolean async)
  {
    Vector<MediaObject> items = currentMediaObject.getSubItems();
    Thread asyncThread = new Thread()
    {
      public void run()
      {
        /// Keep thread in background
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        long offset = 0;
        long page = 10;
        boolean stop = false;

        Intent intentUpdate = new Intent("Media_object_updated");
        intentUpdate.putExtra("ID", currentMediaObject.getID());
        // The genres table itself, one row per genre name.
        Uri mediaStoreURI = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;

        /// Get the total number of items on the USB.
        ///
        int returnSize = getCount(resolver, selection, selectionArgs, sortOrder, projection, mediaStoreURI);

        while (!stop && continueThread(currentMediaObject))
        {
          try
          {
          /// Query for items of the specified page.
          ///
          Uri newMediaURI = mediaStoreURI.buildUpon().appendQueryParameter("limit", offset + "," + page).build();
          Cursor mediacursor = null;
          try
          {
            mediacursor = resolver.query(newMediaURI, projection, selection, selectionArgs, sortOrder);
          }
          catch (Exception e)
          {
            Log.e(TAG,"Exception ");
          }

          if(mediacursor != null)
            {
              int size = mediacursor.getCount();
              for(int icount = 0; icount < size; icount++)
                {
              mediacursor.moveToPosition(icount);
                  String display = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME));
                  MediaContainer media;
                  // Per-source genres become USB containers; other parents get combo containers
                  // that also carry a DLNA key.
                  if(currentMediaObject.getFlowPath() ==  MEDIA_PATHS.ROOT_SOURCE_MUSIC_ALL_GENRES)
                  {
                    media = new MediaContainerUSB(MEDIA_TYPE.AUDIO, MEDIA_CONTAINER_TYPE.GENRE);
                    media.setFlowPath(MEDIA_PATHS.ROOT_SOURCE_MUSIC_ALL_GENRES_GENRE);
                  }
                  else
                  {
                    media = new MediaContainerCombo(MEDIA_TYPE.AUDIO, MEDIA_CONTAINER_TYPE.GENRE);
                    media.setFlowPath(MEDIA_PATHS.ROOT_MUSIC_ALL_GENRES_GENRE);
                  }

                  try
                  {
                    // Example: name "17" displays as "17 - " plus entry 17 of the table; "Jazz"
                    // throws NumberFormatException and displays "Jazz"; a number outside the
                    // table's range displays unchanged.
                    int genre_id = Integer.parseInt(display);
                    String genre_name = null;
                    // The range check keeps negative or too large numbers from indexing past the
                    // table.
                    if ((genre_id >= 0) && (genre_id < ID3_GENRES.length))
                    {
                      genre_name = ID3_GENRES[genre_id];
                    }

                    if (genre_name != null)
                    {
                      media.setDisplayName(genre_id + " - " + genre_name);
                    }
                    else
                    {
                      media.setDisplayName(display);
                    }
                  }
                  catch (Exception e)
                  {
                     media.setDisplayName(display);
                  }
                  // The raw name is kept as key even when the display was expanded, since
                  // GetGenreIDbyGenreName matches on NAME.
                  media.setUSBGroupingKey(display);
                  // Example: name "Jazz" gives upnp:genre = "Jazz".
                  media.setDLNAGroupingKey("upnp:genre = \"" + display + "\"");
                  // Entries equal to an existing one are skipped, and hasAudio is set only when
                  // something new is added.
                  if (!(items.contains(media)))
                  {
                    items.add(media);
                    currentMediaObject.hasAudio = true;
                  }
                }

              // Only the combined all-genres list is re-sorted, after every batch.
              if(currentMediaObject.getFlowPath() == MEDIA_PATHS.ROOT_MUSIC_ALL_GENRES)
                Collections.sort(items, MediaObjectComparator.DISPLAY_COMPARATOR);

              if(size < page)
                stop = true;
              else
                offset += page;
              mediacursor.close();
              }
            else
              stop = true;
          }catch(Exception e){
            stop = true;
          }
          mContext.sendBroadcast(intentUpdate);
        }
        IMediaContainer container = (IMediaContainer)currentMediaObject;
        // Inform the container, how many items are expected and that
        // they have been discovered.
        container.sourceCompleted(EXTERNAL_USB, returnSize);
      }
    };
    asyncThread.start();
    if(!async)
    {
      try {
        asyncThread.join();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  public void GetArtistByGenre(ContentResolver resolver, MediaObject genreSelected, boolean async)
  {
    Vector<MediaObject> items = genreSelected.getSubItems();
    Thread asyncThread = new Thread()
    {
      public void run()
      {
        /// Keep thread in background
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        long offset = 0;
        long page = 10;
        boolean stop = false;

        // genreSelected must be a MediaContainer; with no grouping key nothing at all happens.
        if(((MediaContainer)genreSelected).getUSBGroupingKey() != null)
        {
          String genreName = ((MediaContainer)genreSelected).getUSBGroupingKey();
          Intent intentUpdate = new Intent("Media_object_updated");
          intentUpdate.putExtra("ID", genreSelected.getID());

          // A synchronous lookup on this thread; it returns -1 when the genre is not found.
          long genreID = GetGenreIDbyGenreName(genreName,resolver);
          
          if(genreID > 0)
          {
            // The members URI lists the audio rows belonging to this genre on the external volume.
            Uri mediaStoreURI = MediaStore.Audio.Genres.Members.getContentUri("external",genreID);
            // "distinct " on the first column gives one row per artist and artist id pair.
            String[] projection = new String[] {"distinct " + MediaStore.Audio.Genres.Members.ARTIST,MediaStore.Audio.Genres.Members.ARTIST_ID};
            String sortOrder = MediaStore.Audio.Genres.Members.ARTIST;

            /// Get the total number of items on the USB.
            ///
            int returnSize = getCount(resolver, null, null, sortOrder, projection, mediaStoreURI);
            while (!stop && continueThread(genreSelected))
            {
              try
              {
              /// Query for items of the specified page.
              ///
              Uri newMediaURI = mediaStoreURI.buildUpon().appendQueryParameter("limit", offset + "," + page).build();
              Cursor mediacursor = null;
              try
              {
                // No selection is needed because the members URI already restricts rows to the
                // genre.
                mediacursor = resolver.query(newMediaURI, projection, null, null, sortOrder);
              }
              catch (Exception e)
              {
                Log.e(TAG,"Exception ");
              }

              if(mediacursor != null)
                {
                  int size = mediacursor.getCount();
                  for(int icount = 0; icount < size; icount++)
                    {
                  mediacursor.moveToPosition(icount);
                      String display = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.Members.ARTIST));
                      // Example: genre "Jazz" and artist "A" give "Jazz@@A", which deeper levels
                      // split again at "@@".
                      String key = genreName + "@@" + display;

                      MediaContainer media;
                      if(genreSelected.getFlowPath() ==  MEDIA_PATHS.ROOT_SOURCE_MUSIC_ALL_GENRES_GENRE)
                      {
                        media = new MediaContainerUSB(MEDIA_TYPE.AUDIO, MEDIA_CONTAINER_TYPE.ARTIST);
                        media.setFlowPath(MEDIA_PATHS.ROOT_SOURCE_MUSIC_ALL_GENRES_GENRE_ARTIST);
                      }
                      else
                      {
                        media = new MediaContainerCombo(MEDIA_TYPE.AUDIO, MEDIA_CONTAINER_TYPE.ARTIST);
                        media.setFlowPath(MEDIA_PATHS.ROOT_MUSIC_ALL_GENRES_GENRE_ARTIST);
                      }
                      media.setDisplayName(display);
                      media.setUSBGroupingKey(key);
                      // Example: a genre DLNA key upnp:genre = "Jazz" becomes upnp:genre = "Jazz"
                      // and upnp:artist = "A".
                      media.setDLNAGroupingKey(((MediaContainer)genreSelected).getDLNAGroupingKey()+" and upnp:artist = \""+ display +"\"");
                      if (!(items.contains(media)))
                      {
                        items.add(media);
                        genreSelected.hasAudio = true;
                      }
                    }

                  // Only the combined genre path is re-sorted, after each batch.
                  if(genreSelected.getFlowPath() == MEDIA_PATHS.ROOT_MUSIC_ALL_GENRES_GENRE)
                    Collections.sort(items, MediaObjectComparator.DISPLAY_COMPARATOR);

                  if(size < page)
                    stop = true;
                  else
                    offset += page;
                  mediacursor.close();
                  }
                else
                  stop = true;
              }catch(Exception e){
                stop = true;
              }
              mContext.sendBroadcast(intentUpdate);
            }
            IMediaContainer container = (IMediaContainer)genreSelected;
            /// Inform the container, how many items are expected and that
            /// they have been discovered.
            container.sourceCompleted(EXTERNAL_USB, returnSize);
          }
        }
      }
    };
    asyncThread.start();
    if(!async)
    {
      try {
        asyncThread.join();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Looks up a genre's _ID by exact name and returns the first match, or -1 when the query fails,
   * nothing matches or the id does not parse as a long. Callers go on only for ids above 0.
   */
  private long GetGenreIDbyGenreName(String genreName, ContentResolver resolver) {
    long genreID = -1;
    Uri mediaStoreURI = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
    String[] projectionForGenreID = new String[] { MediaStore.Audio.Genres._ID};
    String selection = MediaStore.Audio.Genres.NAME + "=?";
    String sortOrder = null;
    String[] selectionArgs = new String[] {genreName};
    Cursor mediacursorForGenreID = null;
    try
    {
      mediacursorForGenreID = resolver.query(mediaStoreURI, projectionForGenreID, selection, selectionArgs, sortOrder);
    }
    catch (Exception e)
    {
      Log.e(TAG,"Exception ");
    }
    if(mediacursorForGenreID != null)
    {
      int sizeGenreID = mediacursorForGenreID.getCount();
      // Only the first matching row is used when several share the name.
      if(sizeGenreID > 0)
      {
        mediacursorForGenreID.moveToPosition(0);
        try
        {
          // A parse failure is swallowed and leaves -1.
          genreID = Long.parseLong(mediacursorForGenreID.getString(mediacursorForGenreID.getColumnIndexOrThrow(MediaStore.Audio.Genres._ID)));
        }
        catch (Exception e)
        {

        }
      }
      mediacursorForGenreID.close();
    }
    return genreID;
  }

  public void GetAlbumByArtistByGenre(
          final ContentResolver resolver,
          final MediaObject artistSelected,
          final boolean async)
  {
    Vector<MediaObject> items = artistSelected.getSubItems();
    Thread asyncThread = new Thread()
    {
      public void run()
      {
        /// Keep thread in background
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        if(((MediaContainer)artistSelected).getUSBGroupingKey() != null)
        {
          // The key must hold at least two "@@" parts; with fewer, index 1 throws and the thread
          // ends.
          String genreName = ((MediaContainer)artistSelected).getUSBGroupingKey().split("@@")[0];
          String artist = ((MediaContainer)artistSelected).getUSBGroupingKey().split("@@")[1];
          Intent intentUpdate = new Intent("Media_object_updated");
          intentUpdate.putExtra("ID", artistSelected.getID());

          long genreID = GetGenreIDbyGenreName(genreName,resolver);
          // Counted up once per joined album, so it equals the number of containers added.
          int returnSize = 0;

          if(genreID > 0)
          {
            Uri mediaStoreURI = MediaStore.Audio.Genres.Members.getContentUri("external",genreID);
            // "distinct " gives one row per album name and id among the artist's tracks in this
            // genre.
            String[] projection = new String[] {"distinct " + MediaStore.Audio.Media.ALBUM,MediaStore.Audio.Media.ALBUM_ID};
            String selection = MediaStore.Audio.Media.ARTIST + "=?";
            String[] selectionArgs = new String[] { artist};
            // Both cursors are sorted by id cast to text because CursorJoiner compares key values
            // as strings; numeric order would disagree for ids such as 9 and 10, since "10" sorts
            // before "9" as text.
            String sortOrder = "CAST(" + MediaStore.Audio.Media.ALBUM_ID + " AS TEXT)";
            Cursor mediacursor = null;
            try
            {
              mediacursor = resolver.query(mediaStoreURI, projection, selection, selectionArgs, sortOrder);
            }
            catch (Exception e)
            {
              Log.e(TAG,"Exception ");
            }

            // Album art comes from the albums table, joined on the album id
            Uri mediaStoreURIAlbums = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
            String[] projectionAlbums = new String[] {MediaStore.Audio.Albums.ALBUM_ART,MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM};
            // The albums table is filtered on its own ARTIST column with the same artist name.
            String selectionAlbums = MediaStore.Audio.Albums.ARTIST + "=?";
            String[] selectionArgsAlbums = new String[] { artist};
            String sortOrderAlbum = "CAST(" + MediaStore.Audio.Albums._ID + " AS TEXT)";

            // This query has no try around it; a provider exception ends the thread.
            Cursor mediacursorAlbum = resolver.query(mediaStoreURIAlbums, projectionAlbums, selectionAlbums, selectionArgsAlbums, sortOrderAlbum);

            // CursorJoiner needs both cursors sorted ascending on the key columns; each step
            // yields LEFT, RIGHT or BOTH, and for BOTH both cursors sit on the matching rows.
            CursorJoiner mediaCursorJoiner = new CursorJoiner(mediacursor, new String[] {MediaStore.Audio.Media.ALBUM_ID},mediacursorAlbum, new String[] {MediaStore.Audio.Albums._ID});

            for (CursorJoiner.Result result : mediaCursorJoiner)
            {
              switch(result)
              {
              // Only matches are used: a genre album without an albums-table row for this artist,
              // or the reverse, is dropped.
              case BOTH:
                {
                  String display = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                  // Example: genre "Jazz", artist "A" and album "B" give "Jazz@@A@@B".
                  String key = genreName + "@@" + artist + "@@" + display;
                  String albumArt = mediacursorAlbum.getString(mediacursorAlbum.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM_ART));
                  MediaContainer media = new MediaContainerUSB(MEDIA_TYPE.AUDIO, MEDIA_CONTAINER_TYPE.ALBUM);
                  if(artistSelected.getFlowPath() ==  MEDIA_PATHS.ROOT_SOURCE_MUSIC_ALL_GENRES_GENRE_ARTIST)
                  {
                    media.setFlowPath(MEDIA_PATHS.ROOT_SOURCE_MUSIC_ALL_GENRES_GENRE_ARTIST_ALBUM);
                  }
                  else
                  {
                    media.setFlowPath(MEDIA_PATHS.ROOT_MUSIC_ALL_GENRES_GENRE_ARTIST_ALBUM);
                  }
                  ((MediaContainerUSB)media).setAlbumArt(albumArt);
                  media.setDisplayName(display);
                  media.setUSBGroupingKey(key);
                  returnSize++;
                  items.add(media);
                          artistSelected.hasAudio = true;
                }
                break;
              default:
                break;
              }
            }
            // The broadcast and sourceCompleted come only when the genre id was found; both
            // cursors are closed after completion is reported.
            mContext.sendBroadcast(intentUpdate);
            IMediaContainer container = (IMediaContainer)artistSelected;
            // Inform the container, how many items are expected and that
            // they have been discovered.
            container.sourceCompleted(EXTERNAL_USB, returnSize);

            mediacursor.close();
            mediacursorAlbum.close();
          }
        }
      }
    };
    asyncThread.start();
    if(!async)
    {
      try {
        asyncThread.join();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  public void GetAudioByAlbumByArtistByGenre(
          final ContentResolver resolver,
          final MediaObject albumSelected,
          final boolean async)
  {
    Vector<MediaObject> items = albumSelected.getSubItems();
    Thread asyncThread = new Thread()
    {
      public void run()
      {
        /// Keep thread in background
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        if(((MediaContainer)albumSelected).getUSBGroupingKey() != null)
        {
          // Index 2 requires a three-part key as built by GetAlbumByArtistByGenre; a shorter key
          // throws and the thread ends.
          String genreName = ((MediaContainer)albumSelected).getUSBGroupingKey().split("@@")[0];
          String artist = ((MediaContainer)albumSelected).getUSBGroupingKey().split("@@")[1];
          String album = ((MediaContainer)albumSelected).getUSBGroupingKey().split("@@")[2];
          String albumArt = ((MediaContainer)albumSelected).getThumbnail();
          Intent intentUpdate = new Intent("Media_object_updated");
          intentUpdate.putExtra("ID", albumSelected.getID());

          long genreID = GetGenreIDbyGenreName(genreName,resolver);
          // Stays 0 when the genre id lookup fails.
          int returnSize = 0;

          if(genreID > 0)
          {
            Uri mediaStoreURI = MediaStore.Audio.Genres.Members.getContentUri("external",genreID);
            // "distinct " on the title collapses identical rows within the genre.
            String[] projection = new String[] {
              "distinct " + MediaStore.Audio.Media.TITLE,
              MediaStore.Audio.Media.DATA,
              MediaStore.Audio.Media.ALBUM,
              MediaStore.Audio.Media.ARTIST,
              "strftime(\"%H-%M-%S\", (" + MediaStore.Audio.Media.DURATION + "/1000), \"unixepoch\") as time"
             };

            String selection = MediaStore.Audio.Media.ARTIST + "=? and "+ MediaStore.Audio.Media.ALBUM + "=?";
            String[] selectionArgs = new String[] { artist, album};
            String sortOrder = MediaStore.Audio.Media.TRACK;

            // Counted on the members URI with the same filter and order as the listing.
            returnSize = getCount(resolver, selection, selectionArgs, sortOrder, projection, mediaStoreURI);
            Cursor mediacursor = null;
            try
            {
              mediacursor = resolver.query(mediaStoreURI, projection, selection, selectionArgs, sortOrder);
            }
            catch (Exception e)
            {
              Log.e(TAG,"Exception ");
            }

            if(mediacursor != null)
              {
                int size = mediacursor.getCount();
                for(int icount = 0; icount < size; icount++)
                  {
                mediacursor.moveToPosition(icount);
                    MediaItemUSBAudio media = new MediaItemUSBAudio();
                    String display = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                    String path = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    String albumString = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                    String artistString = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                    String duration = mediacursor.getString(mediacursor.getColumnIndexOrThrow("time"));
                    media.setAlbum(albumString);
                    media.setArtist(artistString);
                    media.setDuration(duration);
                    media.setDisplayName(display);
                    media.setFilePath(path);
                    // The album art stored on the container is shared by all its tracks.
                    media.setThumbnail(albumArt);
                    items.add(media);
                    albumSelected.hasAudio = true;
                    try
                    {
                      audioInt.enqueueBrowsingItem(albumSelected.getID(), media);
                    }
                    catch (Exception e)
                    {
                      Log.e(">>Service Error","<<");
                    }
                  }
                mediacursor.close();
              }
          }
          // Outside the genre-id check, so listeners are told even when nothing was found.
          mContext.sendBroadcast(intentUpdate);
          IMediaContainer container = (IMediaContainer)albumSelected;
          // Inform the container, how many items are expected and that
          // they have been discovered.
          container.sourceCompleted(EXTERNAL_USB, returnSize);
        }
      }
    };
    asyncThread.start();
    if(!async)
    {
      try {
        asyncThread.join();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Lists every track of one artist within one genre, ordered by album then track, in batches of
   * 10, with album art from the shared cache or one query per uncached album. Genre and artist
   * come from the first two parts of the "@@" key.
   */
  public void GetAllAudioByArtistByGenre(
          final ContentResolver resolver,
          final MediaObject albumSelected,
          final boolean async)
  {
    Vector<MediaObject> items = albumSelected.getSubItems();
    Thread asyncThread = new Thread()
    {
      public void run()
      {
        /// Keep thread in background
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        long offset = 0;
        long page = 10;
        boolean stop = false;

        if(((MediaContainer)albumSelected).getUSBGroupingKey() != null)
        {
          // Only the first two key parts are used, so a two-part "genre@@artist" key from
          // GetArtistByGenre is enough.
          String genreName = ((MediaContainer)albumSelected).getUSBGroupingKey().split("@@")[0];
          String artist = ((MediaContainer)albumSelected).getUSBGroupingKey().split("@@")[1];

          Intent intentUpdate = new Intent("Media_object_updated");
          intentUpdate.putExtra("ID", albumSelected.getID());

          long genreID = GetGenreIDbyGenreName(genreName,resolver);

          if(genreID > 0)
          {

            Uri mediaStoreURI = MediaStore.Audio.Genres.Members.getContentUri("external",genreID);
            String[] projection = new String[] {
              "distinct " + MediaStore.Audio.Media.TITLE,
              MediaStore.Audio.Media.DATA,
              MediaStore.Audio.Media.ALBUM_ID,
              MediaStore.Audio.Media.ALBUM,
              MediaStore.Audio.Media.ARTIST,
              "strftime(\"%H-%M-%S\", (" + MediaStore.Audio.Media.DURATION + "/1000), \"unixepoch\") as time"};

            String selection = MediaStore.Audio.Media.ARTIST + "=?";
            // Ordering by album then track keeps each album's tracks together and in sequence.
            String sortOrder = MediaStore.Audio.Media.ALBUM + ", " + MediaStore.Audio.Media.TRACK;
            String[] selectionArgs = new String[] { artist};

            /// Get the total number of items on the USB.
            ///
            int returnSize = getCount(resolver, selection, selectionArgs, sortOrder, projection, mediaStoreURI);

            while (!stop && continueThread(albumSelected))
            {
              try
              {

              Uri newMediaURI = mediaStoreURI.buildUpon().appendQueryParameter("limit", offset + "," + page).build();
              Cursor mediacursor = null;

              try
              {
                mediacursor = resolver.query(newMediaURI, projection, selection, selectionArgs, sortOrder);
              }
              catch (Exception e)
              {
                Log.e(TAG,"Exception ");
              }

              if(mediacursor != null)
                {
                  int size = mediacursor.getCount();
                  for(int icount = 0; icount < size; icount++)
                    {
                  mediacursor.moveToPosition(icount);
                      String albumArt = null;
                      MediaItemUSBAudio media = new MediaItemUSBAudio();
                      String display = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                      String path = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                      String albumID = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                      String album = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                      String artistString = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                      String duration = mediacursor.getString(mediacursor.getColumnIndexOrThrow("time"));
                      media.setAlbum(album);
                      media.setArtist(artistString);
                      media.setDuration(duration);

                      // Rows without an album id get no art; others are served from albumArtTable
                      // when possible.
                      if(albumID != null)
                {
                        if(ImageManager.albumArtTable.containsKey(albumID))
                {
                          albumArt = ImageManager.albumArtTable.get(albumID);
                        }
                        else
                        {
                          albumArt = getAlbumArt(albumID, resolver);
                          if(albumArt!= null)
                            ImageManager.albumArtTable.put(albumID, albumArt);
                        }
                      }

                      media.setDisplayName(display);
                      media.setFilePath(path);
                      media.setThumbnail(albumArt);
                      items.add(media);
                      albumSelected.hasAudio = true;
                      try
                      {
                        audioInt.enqueueBrowsingItem(albumSelected.getID(), media);
                      }
                      catch (Exception e)
                      {
                        Log.e(">>Service Error","<<");
                      }
                    }
                  if(size < page)
                    stop = true;
                  else
                    offset += page;

               // Only the combined genre-artist "all" path is re-sorted and passed to
               // SortPlaylist, after every batch.
               if(albumSelected.getFlowPath() == MEDIA_PATHS.ROOT_MUSIC_ALL_GENRES_GENRE_ARTIST_ALL)
                {
                 Collections.sort(items, MediaObjectComparator.DISPLAY_COMPARATOR);
                 SortPlaylist(albumSelected);
                }

                mediacursor.close();
                }
              else
                stop = true;
              }catch(Exception e){
                stop = true;
              }
              mContext.sendBroadcast(intentUpdate);
            }
            IMediaContainer container = (IMediaContainer)albumSelected;
            /// Inform the container, how many items are expected and that
            /// they have been discovered.
            container.sourceCompleted(EXTERNAL_USB, returnSize);
          }
        }
      }
    };
    asyncThread.start();
    if(!async)
    {
      try {
        asyncThread.join();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Lists all tracks of one genre, ordered by artist, album and track, 10 per batch; the grouping
   * key here is the plain genre name as set by GetAllAudioGenres, not an "@@" key.
   */
  public void GetAllAudioByGenre(
          final ContentResolver resolver,
          final MediaObject albumSelected,
          final boolean async)
  {
    Vector<MediaObject> items = albumSelected.getSubItems();
    Thread asyncThread = new Thread()
    {
      public void run()
      {
        /// Keep thread in background
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        long offset = 0;
        long page = 10;
        boolean stop = false;

        if(((MediaContainer)albumSelected).getUSBGroupingKey() != null)
        {
          // The whole key is used as the genre name, so it must not carry "@@" parts.
          String genreName = ((MediaContainer)albumSelected).getUSBGroupingKey();
          Intent intentUpdate = new Intent("Media_object_updated");
          intentUpdate.putExtra("ID", albumSelected.getID());

          long genreID = GetGenreIDbyGenreName(genreName,resolver);

          if(genreID > 0)
          {
            Uri mediaStoreURI = MediaStore.Audio.Genres.Members.getContentUri("external",genreID);
            String[] projection = new String[] {
              "distinct " + MediaStore.Audio.Media.TITLE,
              MediaStore.Audio.Media.DATA,
              MediaStore.Audio.Media.ALBUM_ID,
              MediaStore.Audio.Media.ALBUM,
              MediaStore.Audio.Media.ARTIST,
              "strftime(\"%H-%M-%S\", (" + MediaStore.Audio.Media.DURATION + "/1000), \"unixepoch\") as time"};

            // No filter: the members URI alone limits rows to the genre.
            String selection = null;
            String[] selectionArgs = null;
            // Artist, then album, then track keeps each album's tracks together in order.
            String sortOrder = MediaStore.Audio.Media.ARTIST + " , " +MediaStore.Audio.Media.ALBUM +", "+MediaStore.Audio.Media.TRACK;

            /// Get the total number of items on the USB.
            ///
            int returnSize = getCount(resolver, selection, selectionArgs, sortOrder, projection, mediaStoreURI);
            while (!stop && continueThread(albumSelected))
            {
              try
              {
              Uri newMediaURI = mediaStoreURI.buildUpon().appendQueryParameter("limit", offset + "," + page).build();
              Cursor mediacursor = null;

              try
              {
                mediacursor = resolver.query(newMediaURI,projection,selection,selectionArgs,sortOrder);
              }
              catch (Exception e){
              Log.e(TAG,"Exception ");
              }

              if(mediacursor != null)
                {
                  int size = mediacursor.getCount();
                  for(int icount = 0; icount < size; icount++)
                    {
                  mediacursor.moveToPosition(icount);
                      String albumArt = null;
                      MediaItemUSBAudio media = new MediaItemUSBAudio();
                      String display = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                      String path = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                      String albumID = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                      String album = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                      String artist = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                      String duration = mediacursor.getString(mediacursor.getColumnIndexOrThrow("time"));
                      media.setAlbum(album);
                      media.setArtist(artist);
                      media.setDuration(duration);
                      if(albumID != null)
                {
                        if(ImageManager.albumArtTable.containsKey(albumID))
                {
                          albumArt = ImageManager.albumArtTable.get(albumID);
                        }
                        else
                        {
                          albumArt = getAlbumArt(albumID, resolver);
                          if(albumArt!= null)
                            ImageManager.albumArtTable.put(albumID, albumArt);
                        }
                      }

                      media.setDisplayName(display);
                      media.setFilePath(path);
                      media.setThumbnail(albumArt);
                      items.add(media);
                      albumSelected.hasAudio = true;
                      try
                      {
                        audioInt.enqueueBrowsingItem(albumSelected.getID(), media);
                      }
                      catch (Exception e)
                      {
                        Log.e(">>Service Error","<<");
                      }
                    }
                  if(size < page)
                    stop = true;
                  else
                    offset += page;

                // Only the combined genre "all" path is re-sorted and passed to SortPlaylist,
                // after every batch.
                if(albumSelected.getFlowPath() == MEDIA_PATHS.ROOT_MUSIC_ALL_GENRES_GENRE_ALL)
                 {
                 Collections.sort(items, MediaObjectComparator.DISPLAY_COMPARATOR);
                 SortPlaylist(albumSelected);
               }

                mediacursor.close();
                }
              else
                stop = true;
              }catch(Exception e){
                stop = true;
              }
              mContext.sendBroadcast(intentUpdate);
            }
            IMediaContainer container = (IMediaContainer)albumSelected;
            /// Inform the container, how many items are expected and that
            /// they have been discovered.
            container.sourceCompleted(EXTERNAL_USB, returnSize);
          }
        }
      }
    };
    asyncThread.start();
    if(!async)
    {
      try {
        asyncThread.join();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Checks synchronously whether the store holds at least one item of type and, if so, enables the
   * first sub-item of that type; it sends the update broadcast but never calls sourceCompleted.
   * Types other than audio, video and picture return before the broadcast.
   */
  public void HasMediaItem(MediaObject currentMediaObject, ContentResolver resolver, MEDIA_TYPE type)
  {
      Vector<MediaObject> items = currentMediaObject.getSubItems();
        Intent intentUpdate = new Intent("Media_object_updated");
        intentUpdate.putExtra("ID", currentMediaObject.getID());
        Uri mediaStoreURI = null;
    String[] projection = null;
    String sortOrder = null;

    switch(type)
    {
    case AUDIO:
        mediaStoreURI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        projection = new String[] {MediaStore.Audio.Media.TITLE};
        sortOrder = MediaStore.Audio.Media.TITLE;
        break;
    case VIDEO:
        mediaStoreURI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        projection = new String[] {MediaStore.Video.Media.TITLE};
        sortOrder = MediaStore.Video.Media.TITLE;
        break;
    case PICTURE:
        mediaStoreURI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        projection = new String[] {MediaStore.Images.Media.TITLE};
        sortOrder = MediaStore.Images.Media.TITLE;
        break;
    default:
        return;
    }

    // Limit " 1" (with a leading space) asks for at most one row, enough to know whether any
    // exist.
    mediaStoreURI = mediaStoreURI.buildUpon().appendQueryParameter("limit", " 1").build();
    Cursor mediacursor = null;

    try
    {
       mediacursor = resolver.query(mediaStoreURI, projection, null, null, sortOrder);
      // A null cursor throws NullPointerException here, which the catch logs; nothing is enabled
      // then.
      if(mediacursor.getCount() > 0)
      {
        // Enable the first child of the requested type.
        for (MediaObject item : items)
        {
          if(item.getMediaType() == type)
          {
             item.setEnabled(true);
            // Only the first child whose type matches is enabled.
            break;
          }
      }
      }
    }
    catch (Exception e)
    {
      Log.e(TAG,"Exception ");
     }
    finally
    {
      if (mediacursor != null) {
        mediacursor.close();
      }
    }
    // Sent even when nothing was enabled or the query failed.
    mContext.sendBroadcast(intentUpdate);
  }

  /**
   * Adds a single MediaSourceUSB entry labelled "SDCARD", with the source flow path for type, when
   * the store holds at least one item of that type. sourceCompleted receives the total row count
   * from getCount, while at most one child is added.
   */
  public void PopulateUSBSource(MediaObject currentMediaObject, ContentResolver resolver, MEDIA_TYPE type)
  {
    Vector<MediaObject> items = currentMediaObject.getSubItems();
    Uri mediaStoreURI = null;
    String[] projection = null;
    String sortOrder = null;
    // Fixed label for the one source entry added below.
    String displayName = "SDCARD";
    MEDIA_PATHS parentFlowPath;
    Intent intentUpdate = new Intent("Media_object_updated");
    intentUpdate.putExtra("ID", currentMediaObject.getID());

    switch(type)
    {
      case AUDIO:
        mediaStoreURI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        projection = new String[] {MediaStore.Audio.Media.TITLE};
        sortOrder = MediaStore.Audio.Media.TITLE;
        parentFlowPath = MEDIA_PATHS.ROOT_SOURCE_MUSIC;
        break;
      case VIDEO:
        mediaStoreURI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        projection = new String[] {MediaStore.Video.Media.TITLE};
        sortOrder = MediaStore.Video.Media.TITLE;
        parentFlowPath = MEDIA_PATHS.ROOT_SOURCE_VIDEO;
        break;
      case PICTURE:
        mediaStoreURI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        projection = new String[] {MediaStore.Images.Media.TITLE};
        sortOrder = MediaStore.Images.Media.TITLE;
        parentFlowPath = MEDIA_PATHS.ROOT_SOURCE_PICTURE;
        break;
      default:
        return;
    }

    // The count query reuses this URI; count(*) without grouping collapses to one row, so the
    // limit of 1 does not cut the total.
    mediaStoreURI = mediaStoreURI.buildUpon().appendQueryParameter("limit", " 1").build();

    // With no rows this is 0, and sourceCompleted still runs.
    int returnSize = getCount(resolver, null, null, sortOrder, projection, mediaStoreURI);

    Cursor mediacursor = null;
    try
    {
      mediacursor = resolver.query(mediaStoreURI, projection, null, null, sortOrder);
    }
    catch (Exception e)
    {
      Log.e(TAG,"Exception ");
    }

    // Any row at all is enough for the source entry to be added.
    if(mediacursor!= null && mediacursor.getCount() > 0)
    {
      MediaSourceUSB item = new MediaSourceUSB(type);
      item.setFlowPath(parentFlowPath);
      item.setDisplayName(displayName);
      items.add(item);
    }
    if(mediacursor != null)
      mediacursor.close();
    mContext.sendBroadcast(intentUpdate);
    IMediaContainer container = (IMediaContainer)currentMediaObject;
    // Inform the container, how many items are expected.
    container.sourceCompleted(EXTERNAL_USB, returnSize);
  }

  /**
   * Lists a playlist's tracks in play order from the members URI built from the container's stored
   * playlist id, 10 per batch. Every track queries its album art directly, without the shared
   * cache. Each batch's broadcast also carries "offset" and "size" extras giving where that batch
   * started and how many rows it had; the second full batch sends offset 10 and size 10.
   */
  public void GetAllAudioFromPlaylist( final ContentResolver resolver, final MediaObject currentMediaObject, final boolean async)
  {
    Vector<MediaObject> items = currentMediaObject.getSubItems();
    Thread asyncThread = new Thread()
    {
      public void run()
      {
        /// Keep thread in background
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        long offset = 0;
        long page = 10;
        boolean stop = false;
        Intent intentUpdate = new Intent("Media_object_updated");
        intentUpdate.putExtra("ID", currentMediaObject.getID());

        // currentMediaObject must be a MediaContainerUSB holding the id set by the playlist
        // listings.
        Uri mediaStoreURI = MediaStore.Audio.Playlists.Members.getContentUri("external",((MediaContainerUSB)currentMediaObject).getmPlayListID());

        String[] projection = new String[] {
          MediaStore.Audio.Media.TITLE,
          MediaStore.Audio.Media.DATA,
          MediaStore.Audio.Media.ALBUM_ID,
          MediaStore.Audio.Media.ALBUM,
          MediaStore.Audio.Media.ARTIST,
          "strftime(\"%H-%M-%S\", (" + MediaStore.Audio.Media.DURATION + "/1000), \"unixepoch\") as time"
        };
        String selection = null;
        String[] selectionArgs = null;
        // PLAY_ORDER ascending keeps the playlist's own order.
        String sortOrder = MediaStore.Audio.Playlists.Members.PLAY_ORDER + " asc";

        /// Get the total number of items on the USB.
        ///
        int returnSize = getCount(resolver, selection, selectionArgs, sortOrder, projection, mediaStoreURI);

        while (!stop && continueThread(currentMediaObject))
        {
          try
          {
          Uri newMediaURI = mediaStoreURI.buildUpon().appendQueryParameter("limit", offset + "," + page).build();
          Cursor mediacursor = null;

          try
          {
            mediacursor = resolver.query(newMediaURI, projection, selection, selectionArgs, sortOrder);
          }
          catch (Exception e) {
          Log.e(TAG,"Exception ");
          }

          if (mediacursor != null)
          {
            int size = mediacursor.getCount();
            for (int icount = 0; icount < size; icount++)
            {
              mediacursor.moveToPosition(icount);
              MediaItemUSBAudio media = new MediaItemUSBAudio();
              String display = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
              String path = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
              String album = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
              String artist = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
              String duration = mediacursor.getString(mediacursor.getColumnIndexOrThrow("time"));
              String albumID = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
              // One albums-table query per track, even for repeated albums.
              String thumbnail = getAlbumArt(albumID, resolver);

              media.setDisplayName(display);
              media.setFilePath(path);
              media.setAlbum(album);
              media.setArtist(artist);
              media.setDuration(duration);
              media.setThumbnail(thumbnail);
              items.add(media);
              currentMediaObject.hasAudio = true;

              try
              {
                audioInt.enqueueBrowsingItem(currentMediaObject.getID(), media);
              }
              catch (Exception e)
              { 
                Log.e(">>Service Error","<<");
              }
            }
            // Put before offset advances, so the extras describe the batch just read; the cast
            // narrows the long offset to int.
            intentUpdate.putExtra("offset", (int) offset);
            intentUpdate.putExtra("size", size);
            if(size < page)
              stop = true;
            else
              offset += page;
            mediacursor.close();
          }
          else
          {
            stop = true;
          }
        }catch(Exception e){
          stop = true;
        }
        mContext.sendBroadcast(intentUpdate);
        }
        IMediaContainer container = (IMediaContainer)currentMediaObject;
        // Inform the container, how many items are expected and that
        // they have been discovered.
        container.sourceCompleted(EXTERNAL_USB, returnSize);
      }
    };
    asyncThread.start();
    if(!async)
    {
      try {
        asyncThread.join();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Returns the ALBUM_ART value of the albums-table row whose _ID equals albumID, or null when the
   * query fails, nothing matches or the column is null.
   */
  private String getAlbumArt(String albumID, ContentResolver resolver)
  {
    String albumArt = null;

    Uri mediaStoreURIAlbums = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
    // "distinct " on the art column collapses duplicate rows for the same id.
    String[] projectionAlbums = new String[] {"distinct " + MediaStore.Audio.Albums.ALBUM_ART,MediaStore.Audio.Albums._ID};
    String sortOrderAlbum = MediaStore.Audio.Albums.ALBUM;
    // albumID is bound as a string argument and compared with the _ID column.
    String selectionAlbum = MediaStore.Audio.Albums._ID + "=?";
    String[] selectionArgsAlbum = new String[] { albumID };
    Cursor mediacursorAlbum = null;
    try
    {
      mediacursorAlbum = resolver.query(mediaStoreURIAlbums, projectionAlbums, selectionAlbum, selectionArgsAlbum, sortOrderAlbum);
    }
    catch (Exception e)
    {
      Log.e(TAG,"Exception ");
    }

    if(mediacursorAlbum != null)
    {
      // Only the first row is used
      int sizeAlbum = mediacursorAlbum.getCount();
      if(sizeAlbum > 0)
      {
        mediacursorAlbum.moveToPosition(0);
        albumArt = mediacursorAlbum.getString(mediacursorAlbum.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM_ART));
      }
      mediacursorAlbum.close();
    }
    return albumArt;
  }

  /**
   * Finds the album art of the audio file at filePath by reading its ALBUM_ID from the media table
   * and passing it to getAlbumArt. If several rows share the path, each is looked up and the last
   * one's art is returned; no match gives null.
   */
  public String getAlbumArtFromFilePath(String filePath,ContentResolver resolver)
  {
    String albumArt = null;
    Uri mediaStoreURI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    String[] projection = new String[] {MediaStore.Audio.Media.ALBUM_ID};
    String selection = MediaStore.Audio.Media.DATA + "=?";
    String[] selectionArgs = new String[] { filePath };
    Cursor mediacursor = null;
    try
    {
       mediacursor = resolver.query(mediaStoreURI, projection, selection, selectionArgs, null);
    }
      catch (Exception e)
    {
      Log.e(TAG,"Exception ");
    }

    if(mediacursor != null)
    {
      int size = mediacursor.getCount();
      // Each row costs one albums-table query; later rows overwrite earlier results.
      for(int icount = 0; icount < size; icount++)
      {
        //get the album ID of this item
        mediacursor.moveToPosition(icount);
        String albumID = mediacursor.getString(mediacursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
        albumArt = getAlbumArt(albumID,resolver);
      }
      mediacursor.close();
    }
    return albumArt;
  }

  /**
   * Returns the DATA path of the first thumbnails-table row for imageID, or null when there is
   * none or the query fails; nothing here creates a thumbnail.
   */
  private String getImageThumbnail(String imageID, ContentResolver resolver)
  {
    String thumbnail = null;
    Uri mediaStoreURIImageThumbnail = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
    String[] projectionImageThumbnail = new String[] {MediaStore.Images.Thumbnails.DATA};
    String selectionImageThumbnail =  MediaStore.Images.Thumbnails.IMAGE_ID + "=?";
    String[] selectionArgsThumbnail = new String[] { imageID};
    Cursor mediacursorImageThumbnail = null;
    try
    {
      mediacursorImageThumbnail = resolver.query(mediaStoreURIImageThumbnail, projectionImageThumbnail, selectionImageThumbnail, selectionArgsThumbnail, null);
    }
      catch (Exception e)
    {
      Log.e(TAG,"Exception ");
    }

    if(mediacursorImageThumbnail != null)
    {
      int sizeImageThumbnail = mediacursorImageThumbnail.getCount();
      if(sizeImageThumbnail > 0)
      {
        mediacursorImageThumbnail.moveToPosition(0);
        thumbnail = mediacursorImageThumbnail.getString(mediacursorImageThumbnail.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA));
      }
      mediacursorImageThumbnail.close();
    }
   return thumbnail;
  }

  /**
   * Builds a single item for a file or content URI. For scheme "file" the URI's canonical path is
   * matched against DATA in the type's table; for any other scheme the URI itself is queried with
   * the given projection, and the item's path becomes the URI string, flagged as a content URI. A
   * file with no store row still yields a bare item named after the file, while a content URI with
   * no row gives null. The caller's projection must supply every column read for the type,
   * including "date" and "time" aliases for files.
   */
  public MediaItem getItem(Uri uri, String[] projection, MEDIA_TYPE type, ContentResolver resolver, String scheme_type)
  {

    MediaItemUSB media = null;
    Uri media_store_uri;
    String selection;
    String display;
    String path;
    String imageID;
    String dateTaken = null;
    String dateTakenPic = null;
    String durationVideo = null;
    String thumbnail = null;
    String albumID, album, artist;
    String duration = null;
    Cursor media_cursor = null;
    String canonicalPathName = null;
    String fileName = null;

    switch(type)
    {
    case AUDIO:
        media_store_uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        selection = MediaStore.Audio.Media.DATA + "=?";
        break;
    case VIDEO:
        media_store_uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        selection = MediaStore.Video.Media.DATA + "=?";
        break;
    case PICTURE:
        media_store_uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        selection = MediaStore.Images.Media.DATA + "=?";
        break;
    default:
        return null;
    }

    // scheme_type must not be null, since equals is called on it.
    if(scheme_type.equals("file"))
      {
        // get path of the file
        try
        {
          File tmpFile = new File(uri.getPath());
          // getCanonicalPath removes "." and ".." segments and resolves symbolic links; on
          // IOException the raw URI path is used as both name and path.
          canonicalPathName = tmpFile.getCanonicalPath();
          fileName = tmpFile.getName();
        }catch(IOException e)
        {
          e.printStackTrace();
          canonicalPathName = uri.getPath();
          fileName = uri.getPath();
        }

      //Querying mediastore for a file path
        String[] selectionArgs = new String[] { canonicalPathName};

      try
      {
         // Matches the exact canonical path in the type's media table.
         media_cursor = resolver.query(media_store_uri, projection, selection, selectionArgs, null);
      }
        catch (Exception e)
      {
        Log.e(TAG,"Exception ");
      }
      }else
      {
      //query the content provider with projection
      try
      {
         // The URI is queried directly with no selection, so its provider decides which row is
         // returned.
         media_cursor = resolver.query(uri, projection, null, null, null);
      }
        catch (Exception e)
      {
        Log.e(TAG, "Exception ");
      }
      }

    // Only the first row is used for every type.
    if (type.equals(MEDIA_TYPE.VIDEO))
    {
      if (media_cursor != null && media_cursor.getCount() > 0)
        {
          media_cursor.moveToFirst();
        media = new MediaItemUSBVideo();
        display = media_cursor.getString(media_cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));

        // Path, date, duration and thumbnail id are read only for files; content URIs leave date,
        // duration and thumbnail null.
        if(scheme_type.equals("file")) {
          path = media_cursor.getString(media_cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
          dateTaken = media_cursor.getString(media_cursor.getColumnIndexOrThrow("date"));
          durationVideo = media_cursor.getString(media_cursor.getColumnIndexOrThrow("time"));
          thumbnail = media_cursor.getString(media_cursor.getColumnIndexOrThrow("_id"));
        } else
        {
          // The content URI string stands in for a file path, and the flag marks it as such.
          path = uri.toString();
          media.setIsContentUri(true);
        }
        ((MediaItemUSBVideo)media).setDatetaken(dateTaken);
        ((MediaItemUSBVideo)media).setDuration(durationVideo);
        media.setDisplayName(display);
        media.setFilePath(path);
        media.setThumbnail(thumbnail);
        }
      }
    else if (type.equals(MEDIA_TYPE.PICTURE))
    {
      if (media_cursor != null && media_cursor.getCount() > 0)
        {
          media_cursor.moveToFirst();
        media = new MediaItemUSBImage();
        display = media_cursor.getString(media_cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE));
              // The id is read for both schemes, so the projection must include _id and the
              // thumbnail lookup runs for content URIs too.
              imageID = media_cursor.getString(media_cursor.getColumnIndexOrThrow("_id"));
              
        if(scheme_type.equals("file")) {
          path = media_cursor.getString(media_cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
          dateTakenPic = media_cursor.getString(media_cursor.getColumnIndexOrThrow("date"));

        } else
        {
          path = uri.toString();
          media.setIsContentUri(true);
        }
              
              ((MediaItemUSBImage)media).setmDateTaken(dateTakenPic);
              thumbnail = getImageThumbnail(imageID,resolver);
              media.setDisplayName(display);
              media.setFilePath(path);
              media.setThumbnail(thumbnail);
        }
      }
      else if (type.equals(MEDIA_TYPE.AUDIO))
      {
      if (media_cursor != null && media_cursor.getCount() > 0)
        {
          media_cursor.moveToFirst();
        media = new MediaItemUSBAudio();
        display = media_cursor.getString(media_cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
              albumID = media_cursor.getString(media_cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
              album = media_cursor.getString(media_cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
              artist = media_cursor.getString(media_cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
              
        // Duration comes from the "time" alias only for files; content URIs leave it null.
        if(scheme_type.equals("file")) 
              {
          path = media_cursor.getString(media_cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
          duration = media_cursor.getString(media_cursor.getColumnIndexOrThrow("time"));
        } else
        {
          path = uri.toString();
          media.setIsContentUri(true);
        }
        ((MediaItemUSBAudio)media).setAlbum(album);
        ((MediaItemUSBAudio)media).setArtist(artist);
        ((MediaItemUSBAudio)media).setDuration(duration);
        media.setDisplayName(display);
        media.setFilePath(path);
        // Art goes through the shared cache; without an album id the thumbnail is left unset.
        if(albumID != null)
          {
            if(ImageManager.albumArtTable.containsKey(albumID))
          {
              thumbnail = ImageManager.albumArtTable.get(albumID);
            }
            else
            {
              thumbnail = getAlbumArt(albumID, resolver);
              if(thumbnail!= null)
                ImageManager.albumArtTable.put(albumID, thumbnail);
            }
            media.setThumbnail(thumbnail);
          }
        }
      }
    // A file unknown to MediaStore still gets an item built from its file name and canonical path.
    if(scheme_type.equals("file")) {
      if (media == null) {
        switch (type) {
          case AUDIO:
            media = new MediaItemUSBAudio();
            media.setDisplayName(fileName);
            media.setFilePath(canonicalPathName);
            break;
          case VIDEO:
            media = new MediaItemUSBVideo();
            media.setDisplayName(fileName);
            media.setFilePath(canonicalPathName);
            break;
          case PICTURE:
            media = new MediaItemUSBImage();
            media.setDisplayName(fileName);
            media.setFilePath(canonicalPathName);
            break;
          default:
            Toast.makeText(mContext, "Error playing this file", Toast.LENGTH_SHORT).show();
            break;
        }
      }
    }

    // The cursor is closed only after all columns are read, whichever branch ran.
    if (media_cursor != null)
      media_cursor.close();
    return media;
    }

  /**
   * Reports whether the URI's canonical path appears in any of five MediaStore columns: audio,
   * video and image DATA, album art paths and image thumbnail paths. The three arrays are
   * parallel, so entry i of each belongs to the same table. The first match ends the search, and a
   * query that throws returns false at once even if a later table would match.
   */
  public boolean doesFileExist(Uri uri) {
    ContentResolver resolver = mContext.getContentResolver();
    // The order here sets the search order; keep the selection and projection arrays in the same
    // order.
    Uri[] mediaUris = {
        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
        MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI
    };
    String[] selections = {
        MediaStore.Audio.Media.DATA + "=?",
        MediaStore.Video.Media.DATA + "=?",
        MediaStore.Images.Media.DATA + "=?",
        MediaStore.Audio.Albums.ALBUM_ART + "=?",
        MediaStore.Images.Thumbnails.DATA + "=?"
    };
    String[] projections = {
        MediaStore.Audio.Media.DATA,
        MediaStore.Video.Media.DATA,
        MediaStore.Images.Media.DATA,
        MediaStore.Audio.Albums.ALBUM_ART,
        MediaStore.Images.Thumbnails.DATA
    };

    // get path of the file
    String canonicalPathName;
    // On IOException the raw URI path is compared instead.
    try {
      File tmpFile = new File(uri.getPath());
      canonicalPathName = tmpFile.getCanonicalPath();
    } catch (IOException e) {
      canonicalPathName = uri.getPath();
    }


    //Querying mediastore for a file path
    String[] selectionArgs = new String[]{canonicalPathName};

    boolean fileExists = false;
    // Each table costs one query until a match is found.
    for(int i=0;i<mediaUris.length;i++) {
      Uri mediaStoreUri = mediaUris[i];
      String[] projection = new String[]{projections[i]};
      String selection = selections[i];

      Cursor mediaCursor;
      try {
        mediaCursor = resolver.query(mediaStoreUri, projection, selection, selectionArgs, null);
      } catch (Exception e) {
        Log.e(TAG, "Query failed in doesFileExist.");
        return false;
      }
      // Any row counts as a match; its value is not read.
      if(mediaCursor != null && mediaCursor.getCount() > 0) {
        fileExists = true;
        mediaCursor.close();
        break;
      }
      if(mediaCursor != null)
        mediaCursor.close();
    }
    return fileExists;
  }

  /**
   * Groups pictures or videos by bucket_id, the store's per-folder bucket, and adds one FOLDER
   * container per bucket, sorted by bucket name, displayed as "name (count)" and keyed by bucket
   * id for GetAllPicsVideoInAlbum. The whole grouped result is read in one query.
   */
  public void GetAllPictureVideoAlbums(
          final ContentResolver resolver,
          final MediaObject currentMediaObject,
          final boolean async)
  {
	Vector<MediaObject> items = currentMediaObject.getSubItems();
	Thread asyncThread = new Thread()
  	{
	public void run()
	{
	//// Keep thread in background
	Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

  	Uri mediaStoreURI = null;
  	Intent intentUpdate = new Intent("Media_object_updated");
  	intentUpdate.putExtra("ID", currentMediaObject.getID());
  	String columns = null;
  	String selection = null;
  	MEDIA_PATHS flow = null;
  	String[] projection;
  	MEDIA_TYPE type = currentMediaObject.getMediaType();
  	Cursor mediacursor = null;
  	String sortOrder = null;

  	switch(type)
  	{
  	case VIDEO:
  		mediaStoreURI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
  		// The aliases items, bucketName and bucketId are the names read from the cursor below;
  		// COUNT(*) counts rows per bucket because of the GROUP BY in the selection.
  		columns = "COUNT(*) as items, bucket_display_name as bucketName, bucket_id as bucketId";
  		if(currentMediaObject.getFlowPath() ==  MEDIA_PATHS.ROOT_SOURCE_VIDEO_ALBUMS)
		{
			flow = MEDIA_PATHS.ROOT_SOURCE_VIDEO_ALBUMS_ALBUM;
		}
		else
		{
			flow = MEDIA_PATHS.ROOT_VIDEO_ALBUMS_ALBUM;
		}
		// Closes the WHERE parenthesis and appends GROUP BY bucket_id, leaving out rows whose
		// bucket id is 0.
		selection = "bucket_id!=0)" + " GROUP BY ( bucket_id";
		// Sorted by bucket name so folders appear alphabetically.
		sortOrder = "bucket_display_name asc";
  		break;
  	case PICTURE:
		mediaStoreURI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		columns = "COUNT(*) as items, bucket_display_name as bucketName, bucket_id as bucketId";
		if(currentMediaObject.getFlowPath() ==  MEDIA_PATHS.ROOT_SOURCE_PICTURE_ALBUMS)
  		{
			flow = MEDIA_PATHS.ROOT_SOURCE_PICTURE_ALBUMS_ALBUM;
		}
  		else
  		{
  			flow = MEDIA_PATHS.ROOT_PICTURE_ALBUMS_ALBUM;
		}
  		selection = "bucket_id!=0)" + " GROUP BY ( bucket_id";
  		sortOrder = "bucket_display_name asc";
  		break;
	default:
  		break;
	}
	projection = new String[] {columns};

	/// Get the total number of items on the USB.
	///
	int returnSize = getCount(resolver, selection, null, sortOrder, projection, mediaStoreURI);

	try
	{
		// One query returns every bucket; no paging is done.
		mediacursor = resolver.query(mediaStoreURI, projection, selection, null, sortOrder);
	}
	catch (Exception e){
		Log.e(TAG,"Exception ");
	}

	if(mediacursor != null)
	{
		int size = mediacursor.getCount();
		for(int icount = 0; icount < size; icount++)
		{
			mediacursor.moveToPosition(icount);
			MediaContainerUSB media = new MediaContainerUSB(type, MEDIA_CONTAINER_TYPE.FOLDER);
			// Example: a bucket named "Camera" with 8 rows shows "Camera (8)".
			String display = mediacursor.getString(mediacursor.getColumnIndexOrThrow("bucketName")) + " (" + mediacursor.getString(mediacursor.getColumnIndexOrThrow("items")) + ")";
			// The bucket id string is what the child listing binds to BUCKET_ID=?.
			String key = mediacursor.getString(mediacursor.getColumnIndexOrThrow("bucketId"));
			media.setDisplayName(display);
			media.setUSBGroupingKey(key);
			media.setFlowPath(flow);

			if(media.getMediaType() == MEDIA_TYPE.VIDEO)
				currentMediaObject.hasVideo = true;
			else if(media.getMediaType() == MEDIA_TYPE.PICTURE)
				currentMediaObject.hasPictures = true;
			items.add(media);
		}
		mediacursor.close();
	}

	mContext.sendBroadcast(intentUpdate);
	IMediaContainer container = (IMediaContainer)currentMediaObject;
	// Inform the container, how many items are expected and that
	// they have been discovered.
	container.sourceCompleted(EXTERNAL_USB, returnSize);

	}
	};
	asyncThread.start();
	if(!async)
	{
		try {
			asyncThread.join();
	} catch (InterruptedException e) {
		e.printStackTrace();
		}
	}
  }

  /**
   * Lists the pictures or videos of one bucket, whose id is albumSelected's grouping key, sorted
   * by title and fetched 10 per batch. Videos get only a date and their id as thumbnail, with no
   * duration; pictures also get orientation and stored rotation.
   */
  public void GetAllPicsVideoInAlbum(
          final ContentResolver resolver,
          final MediaObject albumSelected,
          final boolean async)
  {
  Vector<MediaObject> items = albumSelected.getSubItems();
  Thread asyncThread = new Thread()
  {
  public void run()
  {
  //// Keep thread in background
  Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

    long offset = 0;
    long page = 10;
    boolean stop = false;

    Uri mediaStoreURI = null;
    Intent intentUpdate = new Intent("Media_object_updated");
    intentUpdate.putExtra("ID", albumSelected.getID());
    String[] projection = null;
    String selection = null;
    String sortOrder = null;
    MEDIA_TYPE type = albumSelected.getMediaType();
    String bucketId;

    switch(type)
    {
    case VIDEO:
       mediaStoreURI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
       // No "time" alias is selected for video here, so video items from this listing carry no
       // duration.
       projection = new String[] {
         MediaStore.Video.Media.TITLE,
         MediaStore.Video.Media.DATA,
         MediaStore.Video.Media._ID,
         "strftime(\"%Y/%m/%d\", (" + MediaStore.Video.Media.DATE_TAKEN + "/1000), \"unixepoch\") as date"
        };
       selection = MediaStore.Video.Media.BUCKET_ID+"=?";
       sortOrder = MediaStore.Video.Media.TITLE + " asc";
       break;
    case PICTURE:
      mediaStoreURI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
      projection = new String[] {
        MediaStore.Images.Media.TITLE,
        MediaStore.Images.Media.DATA,
        MediaStore.Images.Media._ID,
        "strftime(\"%Y/%m/%d\", (" + MediaStore.Images.Media.DATE_TAKEN + "/1000), \"unixepoch\") as date",
        MediaStore.Images.Media.ORIENTATION
        };
       selection = MediaStore.Images.Media.BUCKET_ID+"=?";
       sortOrder = MediaStore.Images.Media.TITLE+" asc";
      break;
    default:
      break;
    }
    // albumSelected must be a MediaContainerUSB holding the bucket id set by
    // GetAllPictureVideoAlbums.
    bucketId = ((MediaContainerUSB)albumSelected).getUSBGroupingKey();
    String[] selectionArgs = new String[] {bucketId};

    /// Get the total number of items on the USB.
    ///
    int returnSize = getCount(resolver, selection, selectionArgs, sortOrder, projection, mediaStoreURI);

     while (!stop && continueThread(albumSelected))
    {
      try
      {
      Uri newMediaURI = mediaStoreURI.buildUpon().appendQueryParameter("limit", offset + "," + page).build();
      Cursor mediacursor = null;
      try
      {
        mediacursor = resolver.query(newMediaURI, projection, selection, selectionArgs, sortOrder);
      }
      catch (Exception e)
      {
        Log.e(TAG,"Exception ");
      }

      if(mediacursor != null)
      {
        int size = mediacursor.getCount();
        for(int icount = 0; icount < size; icount++)
        {
          mediacursor.moveToPosition(icount);
          MediaItemUSB media = null;
          String thumbnail = null;
          String display = mediacursor.getString(mediacursor.getColumnIndexOrThrow(projection[0]));
          String path = mediacursor.getString(mediacursor.getColumnIndexOrThrow(projection[1]));
          // The "date" alias is "YYYY/MM/DD" from strftime and is read for both types.
          String datetaken = mediacursor.getString(mediacursor.getColumnIndexOrThrow("date"));

          switch(type)
          {
          case VIDEO:
            media = new MediaItemUSBVideo();
            // The video's _id string serves as its thumbnail value.
            thumbnail = mediacursor.getString(mediacursor.getColumnIndexOrThrow(projection[2]));
            ((MediaItemUSBVideo)media).setDatetaken(datetaken);
            break;
          case PICTURE:
            media = new MediaItemUSBImage();
            String imageID = mediacursor.getString(mediacursor.getColumnIndexOrThrow(projection[2]));
            thumbnail = getImageThumbnail(imageID,resolver);
            ((MediaItemUSBImage)media).setmDateTaken(datetaken);
            setInitialOrientationOnPicture((MediaItemUSB)media, mediacursor, path);
            break;
          default:
            break;
          }
          media.setDisplayName(display);
          media.setFilePath(path);
          media.setThumbnail(thumbnail);
          items.add(media);

          // The has-flags are set only after each item is enqueued.
          switch(type)
          {
          case VIDEO:
            videoController.enqueue(media, albumSelected.getID());
            albumSelected.hasVideo = true;
            break;
          case PICTURE:
            imageController.enqueue(media, albumSelected.getID());
            albumSelected.hasPictures = true;
            break;
            default:
              break;
          }
        }
        if(size < page)
          stop = true;
        else
          offset += page;

        mediacursor.close();
        
      }
      else
      {
        stop = true;
      }
    }catch(Exception e){
      stop = true;
    }
      mContext.sendBroadcast(intentUpdate);
    }

  IMediaContainer container = (IMediaContainer)albumSelected;
  // Inform the container, how many items are expected and that
  // they have been discovered.
    container.sourceCompleted(EXTERNAL_USB, returnSize);

  }
  };
  asyncThread.start();
  if(!async)
  {
    try {
      asyncThread.join();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }
  }

  /**
   * Sets a picture's orientation from the ORIENTATION column and its rotation from the per-path
   * preference. The first time a path is seen (no preference yet), the orientation becomes the
   * rotation and is stored, so later listings take the stored value. Example: orientation 90 and
   * no entry give rotation 90 and store 90; a stored 180 gives rotation 180 while the orientation
   * stays 90. media must be a MediaItemUSBImage and the cursor must include ORIENTATION.
   */
  private void setInitialOrientationOnPicture(MediaItemUSB media, Cursor mediacursor, String path) {
    int orientation = mediacursor.getInt(mediacursor.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION));
    ((MediaItemUSBImage) media).setmOrientation(orientation);
    if(mPreferences != null) {
      // Read first with a default of 0, then replaced below when no entry exists.
      int initialRotation = mPreferences.getInt(path, 0);
      media.setRotation(initialRotation);
    }

    // contains tells a missing entry apart from a stored 0.
    if(mPreferences != null && !mPreferences.contains(path))
    {
      int newRotation = ((MediaItemUSBImage) media).getmOrientation();
      ((MediaItemUSBImage) media).setRotation(newRotation);
      // Update the sharedPrefs
      SharedPreferences.Editor editor = mPreferences.edit();
      editor.putInt(path, newRotation);
      // commit writes synchronously on the listing thread that called this.
      editor.commit();
    }
  }

  /**
   * Checked before every batch of the paged listings; it returns true, so paging ends only through
   * each listing's own stop conditions.
   */
  private boolean continueThread(MediaObject currentMediaObject)
  {
    return true;
  }

  /**
   * Passes the container along with the native audio interface and both playback controllers to
   * CommonUtils.SortPlaylist; the paged audio listings call it right after re-sorting their
   * sub-items.
   */
  private void SortPlaylist(MediaObject currentMediaObject)
  {
    CommonUtils.SortPlaylist(currentMediaObject, audioInt, imageController, videoController);
  }
}
