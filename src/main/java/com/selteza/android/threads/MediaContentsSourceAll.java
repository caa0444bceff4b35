/*
 * Background loader that fills a parent container with every local audio, video, picture or
 * playlist item from the Android MediaStore. The parent's flow path selects the columns, the sort
 * order and the media type, and the paged query is then handed to MediaStoreQueryWrapper along
 * with the parent and the async flag.
 */
package com.selteza.android.threads;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.MediaStore;

import com.selteza.android.constants.Constants;
import com.selteza.android.playback.AudioSInterface;
import com.selteza.android.source.MediaStoreQueryWrapper;
import com.selteza.android.structure.MediaObject;

public class MediaContentsSourceAll implements Runnable {
	MediaObject parent		= null;
	/**
	 * Built in the constructor from the given Context and audio interface, and used once in run.
	 */
	MediaStoreQueryWrapper wrapper = null;
	ContentResolver resolver;
	String TAG				= MediaContentsSourceAll.class.getName();
	/**
	 * Passed straight through to the wrapper, which decides what asynchronous loading means.
	 */
	boolean mAsyncLoad		= false;
	
	public MediaContentsSourceAll (MediaObject root, ContentResolver resolver, Context context, AudioSInterface audioInt, boolean asyncLoad) {
		parent = root;
		this.resolver = resolver;
		wrapper = new MediaStoreQueryWrapper(context, audioInt);
		mAsyncLoad  = asyncLoad;
	}
 
	@Override
	public void run() {
		// Lowers the priority of the thread running this task so that MediaStore queries yield to
		// UI work.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		// Stays null, so every query is unfiltered and returns all rows of the chosen type.
		String select_string = null;
		String[] select_params = null;
		
		String[] projection;
		String sort_string;
		// Turns milliseconds into Unix seconds and formats them; for example datetaken 86400000
		// becomes 86400 seconds, which is "1970/01/02", returned as column date.
		String DATE_TAKEN = "strftime(\"%Y/%m/%d\", (datetaken/1000), \"unixepoch\") as date";
		String DATE_MODIFIED = "strftime(\"%Y/%m/%d\", (datetaken/1000), \"unixepoch\") as date";
		String TITLE = "title";
		
		// For example, a duration of 185000 ms becomes 185 seconds, which gives "00-03-05" in
		// column time.
		String DURATION = "strftime(\"%H-%M-%S\", (duration/1000), \"unixepoch\") as time";
		Constants.MEDIA_TYPE media_type = Constants.MEDIA_TYPE.UNKNOWN;
		
		switch(parent.getFlowPath()) {
			case ROOT_MUSIC_ALL:
			case ROOT_SOURCE_MUSIC_ALL:
				projection = new String[] {TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST, DURATION};
		        sort_string = MediaStore.Audio.Media.TITLE;
		        media_type = Constants.MEDIA_TYPE.AUDIO;
		        break;	
	        case ROOT_VIDEO_ALL:
	        case ROOT_SOURCE_VIDEO_ALL:
        		projection = new String[] {TITLE, MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID, DATE_TAKEN, DURATION};
	        	sort_string = MediaStore.Video.Media.TITLE;
	        	media_type = Constants.MEDIA_TYPE.VIDEO;
	        	break;
	        case ROOT_PICTURE_ALL:
	        case ROOT_SOURCE_PICTURE_ALL:
	        	projection = new String[] {TITLE, MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, DATE_MODIFIED, MediaStore.Images.Media.ORIENTATION};
	        	sort_string = MediaStore.Images.Media.TITLE;
	        	media_type = Constants.MEDIA_TYPE.PICTURE;
	        	break;
	        case ROOT_MUSIC_ALL_PLAYLISTS:
	        case ROOT_SOURCE_MUSIC_PLAYLISTS:
	        	projection = new String[] {MediaStore.Audio.Playlists.NAME, MediaStore.Audio.Playlists.DATA, MediaStore.Audio.Playlists._ID};
	        	// Playlists are sorted by name in ascending order, while the other types sort by
	        	// title with no explicit direction.
	        	sort_string = MediaStore.Audio.Playlists.NAME + " asc";
	        	media_type = Constants.MEDIA_TYPE.PLAYLIST;
	        	break;
			// A flow path not listed here loads nothing.
			default:
		        return;
		}
		
		this.wrapper.GetAllItemsWithPagination(media_type, resolver, select_string, select_params, sort_string, 10L, projection, parent, mAsyncLoad);
	}

}
