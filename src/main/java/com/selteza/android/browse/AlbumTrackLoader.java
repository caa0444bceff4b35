/*
 * Loads the tracks of one album from external audio storage on a background thread. run takes a
 * row count through countRows and queries by album key in track order. For each row it appends a
 * MediaItemUSBAudio to the shared results list and enqueues it with BrowsingManager under the
 * parent's parcel UUID. It then sends one "Media_object_updated" broadcast with that UUID. Last,
 * it reports LOAD_COMPLETE with the count through the parent cast to PlayerController.
 */
package com.selteza.android.browse;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;

import com.selteza.android.browsing.BrowsingManager;
import com.selteza.android.constants.MediaConstants;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.interfaces.PlayerController;
import com.selteza.android.structure.MediaItemUSBAudio;
import com.selteza.android.structure.MediaObject;
import com.selteza.android.structure.MediaSource;

import java.util.Vector;

class AlbumTrackLoader extends Thread {

	final ContentResolver resolver;
	/**
	 * The caller's list; tracks are appended to it in place.
	 */
	final Vector results;
	final MediaObject item;
	final MediaStoreHelper loader;
	
	AlbumTrackLoader(MediaStoreHelper loader, MediaObject item, ContentResolver resolver, Vector results) {
		this.loader = loader;
		this.item = item;
		this.resolver = resolver;
		this.results = results;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		Intent objectUpdateIntent = new Intent("Media_object_updated");
		objectUpdateIntent.putExtra("ID", item.getParcelUuid());
		
		Cursor cursor = null;
		Uri uri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		// SQLite builds the last column: milliseconds are cut to whole seconds and printed as
		// hours-minutes-seconds, so 245000 ms becomes "00-04-05".
		String[] projection = {
		    MediaStore.Audio.Media.TITLE,
		    MediaStore.Audio.Media.DATA,
		    MediaStore.Audio.Media.ALBUM,
		    MediaStore.Audio.Media.ALBUM_ID,
		    MediaStore.Audio.Media.ARTIST,
		    "strftime(\"%H-%M-%S\", (duration/1000), \"unixepoch\") as formatted_duration"
		};
		String selection = MediaStore.Audio.Media.ALBUM_KEY+"=?";
		String sortOrder = MediaStore.Audio.Media.TRACK;
		// The parent must be a MediaSource whose path holds the album key, or this cast throws.
		String[] selectionArgs = {((MediaSource)item).getPath()};
		// The count is taken before the query with the same arguments, and it is the figure the
		// completion call reports.
		int count = loader.countRows(resolver,selection,selectionArgs,sortOrder,projection,uri);
		try {
		    cursor = resolver.query(uri, projection, selection, selectionArgs, sortOrder);
		} catch (Exception e) {
			Logger.logError("Exception ");
		}
		if (cursor != null) {
		    int number = cursor.getCount();
		    for (int i = 0; i < number; i++) {
		    	cursor.moveToPosition(i);	
		        MediaItemUSBAudio audioItem = new MediaItemUSBAudio();
		        String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
		        String id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
		        String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
		        String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
		        String duration = cursor.getString(cursor.getColumnIndexOrThrow("formatted_duration"));
		        audioItem.setAlbum(album);
		        audioItem.setArtist(artist);
		        audioItem.setDuration(duration);
		        audioItem.setTitle(title);
		        audioItem.setFilePath(id);
		        String thumb = MediaStoreHelper.getAlbumArt(""+cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)),resolver);
		        audioItem.setThumbnailPath(thumb);
		        results.add(audioItem);
		        // This is set inside the row loop, so it stays unchanged when the album has no
		        // tracks.
		        item.favorite = true;
				BrowsingManager.enqueue(item.getParcelUuid(), audioItem);
		    }
		    cursor.close();
		}
		loader.context.sendBroadcast(objectUpdateIntent);
		((PlayerController)item).showError(MediaConstants.LOAD_COMPLETE, count);
	}
	
}
