/*
 * Lists the albums of one artist from the external album table on a background thread. run counts
 * rows through countRows and queries albums whose artist equals the parent's title. It appends one
 * album MediaSource per row to the shared results list. A single "Media_object_updated" broadcast
 * follows, then LOAD_COMPLETE with the count through the parent cast to PlayerController.
 */
package com.selteza.android.browse;

import static com.selteza.android.constants.MediaConstants.ItemKind.ALBUM;
import static com.selteza.android.constants.MediaConstants.BrowseRoot.ROOT_MUSIC_ALL_ARTISTS_ARTIST_ALBUM;
import static com.selteza.android.constants.MediaConstants.BrowseRoot.ROOT_SOURCE_MUSIC_ALL_ARTISTS_ARTIST;
import static com.selteza.android.constants.MediaConstants.BrowseRoot.ROOT_SOURCE_MUSIC_ALL_ARTISTS_ARTIST_ALBUM;
import static com.selteza.android.constants.MediaConstants.MediaType.AUDIO;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;

import com.selteza.android.constants.MediaConstants;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.interfaces.PlayerController;
import com.selteza.android.structure.DeviceSource;
import com.selteza.android.structure.MediaObject;
import com.selteza.android.structure.MediaSource;

import java.util.Vector;

class ArtistAlbumsLoader extends Thread {

	final ContentResolver resolver;
	final Vector results;
	final MediaObject item;
	final MediaStoreHelper loader;
	
	ArtistAlbumsLoader(MediaStoreHelper loader, MediaObject item, ContentResolver resolver, Vector results) {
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
		Uri uri = android.provider.MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
		// The "distinct " prefix goes straight into SQLite's select list, so rows that repeat the
		// same album name and art collapse to one.
		String[] projection = {
		    "distinct "+MediaStore.Audio.Media.ALBUM,
			MediaStore.Audio.Albums.ALBUM_ART
		};
		String selection = MediaStore.Audio.Media.ARTIST+"=?";
		String sortOrder = MediaStore.Audio.Media.ALBUM;
		// The artist is matched by the parent's title, not by its path.
		String[] selectionArgs = {item.getTitle()};
		int count = loader.countRows(resolver, selection,selectionArgs,sortOrder,projection,uri);
		try {
		    cursor = resolver.query(uri, projection, selection, selectionArgs, sortOrder);
		} catch (Exception e) {
			// A failed query is only logged. No albums are added, but the broadcast and completion
			// still run.
			Logger.logError("Exception ");
		}
		if (cursor != null) {
		    int number = cursor.getCount();
		    for (int i = 0; i < number; i++) {
		    	cursor.moveToPosition(i);	
		        String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
		        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM_ART));
		        DeviceSource source = new MediaSource(AUDIO, ALBUM);
		        source.setThumbnailPath(path);
				// The child's flow path follows the parent's: under the source artist root it gets
				// the source album root, otherwise the plain album root.
				if (item.getFlowPath() == ROOT_SOURCE_MUSIC_ALL_ARTISTS_ARTIST) {
			         source.setFlowPath(ROOT_SOURCE_MUSIC_ALL_ARTISTS_ARTIST_ALBUM);
				} else {
			         source.setFlowPath(ROOT_MUSIC_ALL_ARTISTS_ARTIST_ALBUM);
				}
		         source.setTitle(title);
		         // The parent must be a DeviceSource. Its path is copied onto each album, while
		         // the album name goes into the URL.
		         String artist = ((DeviceSource)item).getPath();
		         source.setUrl(title);
		         source.setPath(artist);
				results.add(source);
				item.favorite = true;
		    }
		    cursor.close();
		}
		loader.context.sendBroadcast(objectUpdateIntent);
		((PlayerController)item).showError(MediaConstants.LOAD_COMPLETE, count);
	}
}
