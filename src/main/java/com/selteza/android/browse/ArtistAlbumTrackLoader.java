/*
 * Loads the tracks of one album by one artist from external audio storage on a background thread.
 * run counts matching rows through countRows and queries by artist and album in track order. For
 * each row it appends a MediaItemUSBAudio to the shared results list and enqueues it with
 * BrowsingManager under the parent's parcel UUID. One "Media_object_updated" broadcast follows,
 * then LOAD_COMPLETE with the count through the parent cast to PlayerController.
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

class ArtistAlbumTrackLoader extends Thread {

	final ContentResolver resolver;
	final Vector results;
	final MediaObject item;
	final MediaStoreHelper loader;
	
	ArtistAlbumTrackLoader(MediaStoreHelper loader, MediaObject item, ContentResolver resolver, Vector results) {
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
		// The computed column turns milliseconds into whole seconds printed as
		// hours-minutes-seconds, so 3725000 ms gives "01-02-05".
		String[] projection = {
		    MediaStore.Audio.Media.TITLE,
		    MediaStore.Audio.Media.DATA,
		    MediaStore.Audio.Media.ALBUM,
		    MediaStore.Audio.Media.ALBUM_ID,
		    MediaStore.Audio.Media.ARTIST,
		    "strftime(\"%H-%M-%S\", (duration/1000), \"unixepoch\") as formatted_duration"
		};
		String selection = MediaStore.Audio.Media.ARTIST+"=? AND "+MediaStore.Audio.Media.ALBUM+"=?";
		String sortOrder = MediaStore.Audio.Media.TRACK;
		// The artist comes from the parent's second subtitle and the album from its path. Both
		// must match exactly, and the parent must be a MediaSource.
		String[] selectionArgs = {((MediaSource)item).getSubtitle2(),((MediaSource)item).getPath()};
		// A thumbnail already on the parent is reused for every track.
		String thumb = ((MediaSource)item).getThumbnail();
		int count = loader.countRows(resolver,selection,selectionArgs,sortOrder,projection,uri);
		try {
		    cursor = resolver.query(uri, projection, selection, selectionArgs, sortOrder);
		} catch (Exception e) {
			// A failed query is only logged. No tracks are added, but the broadcast and completion
			// still run.
			Logger.logError("Exception ");
		}
		//for each row in cursor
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
		        // Without a parent thumbnail, art is looked up from the first row's album id and
		        // kept for the rest, since thumb is then non-null. A null lookup is tried again on
		        // the next row.
		        if (thumb == null) {
		        	thumb = MediaStoreHelper.getAlbumArt(""+cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)),resolver);
		        }
		        audioItem.setThumbnailPath(thumb);
		        results.add(audioItem);
		        item.favorite = true;
				BrowsingManager.enqueue(item.getParcelUuid(), audioItem);
		    }
		    cursor.close();
		}
		loader.context.sendBroadcast(objectUpdateIntent);
		((PlayerController)item).showError(MediaConstants.LOAD_COMPLETE, count);
	}
}
