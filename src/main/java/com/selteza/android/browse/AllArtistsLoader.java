/*
 * Lists artists from external audio storage on a background thread, reading ten rows per query and
 * stopping once the parent item is no longer displayable. Each page turns artist names into child
 * items whose kind depends on the parent's flow path and appends them to the shared results list.
 * After every page it sends a "Media_object_updated" broadcast, so listeners can refresh page by
 * page. When paging stops, it reports LOAD_COMPLETE with the row count through the parent cast to
 * PlayerController.
 */
package com.selteza.android.browse;

import static com.selteza.android.constants.MediaConstants.ItemKind.ARTIST;
import static com.selteza.android.constants.MediaConstants.BrowseRoot.ROOT_MUSIC_ALL_ARTISTS;
import static com.selteza.android.constants.MediaConstants.BrowseRoot.ROOT_MUSIC_ALL_ARTISTS_ARTIST;
import static com.selteza.android.constants.MediaConstants.BrowseRoot.ROOT_SOURCE_MUSIC_ALL_ARTISTS;
import static com.selteza.android.constants.MediaConstants.BrowseRoot.ROOT_SOURCE_MUSIC_ALL_ARTISTS_ARTIST;
import static com.selteza.android.constants.MediaConstants.MediaType.AUDIO;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;

import com.selteza.android.constants.MediaConstants;
import com.selteza.android.helpers.ResultComparators;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.interfaces.PlayerController;
import com.selteza.android.structure.DeviceSource;
import com.selteza.android.structure.MediaObject;
import com.selteza.android.structure.MediaSource;
import com.selteza.android.structure.RootBrowser;

import java.util.Collections;
import java.util.Vector;

class AllArtistsLoader extends Thread {

	final ContentResolver resolver;
	final Vector results;
	final MediaObject item;
	final String selection,sortOrder;
	final String[] selectionArgs, projection;
	final MediaStoreHelper loader;
	
	AllArtistsLoader(MediaStoreHelper loader, MediaObject item,ContentResolver resolver,String selection,String selectionArgs[],String sortOrder, String projection[],Vector results) {
		this.loader = loader;
		this.item = item;
		this.resolver = resolver;
		this.selection = selection;
		this.selectionArgs = selectionArgs;
		this.sortOrder = sortOrder;
		this.projection = projection;
		this.results = results;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		Cursor cursor = null;
		Intent objectUpdateIntent = new Intent("Media_object_updated");
		objectUpdateIntent.putExtra("ID", item.getParcelUuid());
		Uri uri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		// The count uses the base URI without a limit, so it covers all matching rows rather than
		// one page.
		int count = loader.countRows(resolver, selection, selectionArgs, sortOrder, projection, uri);
		long offset = 0L;
		// This is set when a page is short, when the query gives no cursor, or when anything
		// throws. For example, 25 rows read pages at offsets 0, 10 and 20 and stop after the 5-row
		// page, while exactly 20 rows need an empty third page to stop.
		boolean done = false;
		// page through the rows ten at a time while the item is still shown
		while (!done && loader.isDisplayable(item)) {
			try {
				// "limit" takes offset,count; e.g. offset 20 gives "20,10", the 21st to 30th rows.
				uri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.buildUpon().appendQueryParameter("limit", offset+",10").build();
				try {
				    cursor = resolver.query(uri, projection, selection, selectionArgs, sortOrder);
				} catch (Exception e) {
					Logger.logError("Exception ");
					cursor = null;
				}
				//for each row in cursor
				if (cursor != null) {
				    int number =  cursor.getCount();
				    for (int i = 0; i < number; i++) {
				    	cursor.moveToPosition(i);	
				        
				        String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
						// Under the source root, each row becomes a new MediaSource with no
						// duplicate check.
						if (item.getFlowPath() == ROOT_SOURCE_MUSIC_ALL_ARTISTS) {
							DeviceSource source = new MediaSource(AUDIO, ARTIST);
							source.setFlowPath(ROOT_SOURCE_MUSIC_ALL_ARTISTS_ARTIST);
							source.setTitle(artist);
							source.setUrl(artist);
							results.add(source);
						} else {
							RootBrowser source = new RootBrowser(item.getMediaType(), artist, ARTIST);
							// This branch skips artists already in results, which depends on
							// RootBrowser's equality.
							if (!results.contains(source)) {
								source.setFlowPath(ROOT_MUSIC_ALL_ARTISTS_ARTIST);
								source.setUrl(artist);
								source.setId(artist);
								results.add(source);
							}
						}
						item.favorite = true;
				    }
				    if (number < 10) {
				    	done = true;
				    } else {
				    	offset += 10;
				    }
				    cursor.close();
				} else {
					done = true;
				}
				
				// Only under this root, the whole accumulated list is re-sorted with
				// ResultComparators.dateAsc after every page.
				if (item.getFlowPath() == ROOT_MUSIC_ALL_ARTISTS)
					Collections.sort(results, ResultComparators.dateAsc);

			} catch (Exception e) {
				// Any failure in a page ends paging, but the broadcast below still goes out for
				// that pass.
				done = true;
			}
			loader.context.sendBroadcast(objectUpdateIntent);
		}
		((PlayerController)item).showError(MediaConstants.LOAD_COMPLETE, count);
	}
	
}
