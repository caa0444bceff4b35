/*
 * Background loader for album views backed by the Android MediaStore. Its run method reads the
 * parent's flow path to choose between listing all audio albums, listing picture or video albums,
 * or listing the items of one album. It then calls the matching MediaStoreQueryWrapper method,
 * which receives the parent together with the async flag.
 */
package com.selteza.android.threads;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.MediaStore;

import com.selteza.android.playback.AudioSInterface;
import com.selteza.android.source.MediaStoreQueryWrapper;
import com.selteza.android.structure.MediaObject;

public class MediaContentsSourceAllAlbums implements Runnable  {
	
	/**
	 * Container being filled; its flow path decides which query runs.
	 */
	MediaObject parent		= null;
	MediaStoreQueryWrapper wrapper = null;
	ContentResolver resolver;
	Context context			= null;
	String TAG				= MediaContentsSourceAllAlbums.class.getName();
	boolean mAsyncLoad		= false;

	public MediaContentsSourceAllAlbums (MediaObject root, ContentResolver resolver, Context context, AudioSInterface audioInt, boolean asyncLoad) {
		parent = root;
		this.resolver = resolver;
		wrapper = new MediaStoreQueryWrapper(context, audioInt);
		this.context = context;
		mAsyncLoad  = asyncLoad;
	}

	@Override
	public void run() {
		// Lowers the priority of the thread running this task so the queries yield to UI work.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		String select_string = null;
		String[] select_params = null;
		
		String[] projection;
    	String sort_string;
    	switch(parent.getFlowPath()) {        		
    		case ROOT_MUSIC_ALL_ALBUMS:
    		case ROOT_SOURCE_MUSIC_ALL_ALBUMS:
            	// The "distinct " prefix makes the generated SELECT return each album key once
            	// instead of one row per track.
            	projection = new String[] {"distinct " + MediaStore.Audio.Media.ALBUM_KEY, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Albums.ALBUM_ART};
                sort_string = MediaStore.Audio.Media.ALBUM;
    			wrapper.GetAllAudioAlbums(resolver, select_string, select_params, sort_string, projection, parent, mAsyncLoad);
    			break;        		
    		case ROOT_PICTURE_ALBUMS:
    		case ROOT_SOURCE_PICTURE_ALBUMS:
    		// Picture and video album lists share one query, which takes the media type from the
    		// parent.
    		case ROOT_VIDEO_ALBUMS:
    		case ROOT_SOURCE_VIDEO_ALBUMS:
    			wrapper.GetAllPictureVideoAlbums(resolver, parent, mAsyncLoad);
    			break;
    		// The _ALBUM paths stand for a single album that is already selected, so its contents
    		// are loaded instead of the list of albums.
    		case ROOT_MUSIC_ALL_ALBUMS_ALBUM:
    		case ROOT_SOURCE_MUSIC_ALL_ALBUMS_ALBUM:
    			wrapper.GetAudioInAlbum(resolver, parent, mAsyncLoad);
    			break;
    		case ROOT_PICTURE_ALBUMS_ALBUM:
    		case ROOT_SOURCE_PICTURE_ALBUMS_ALBUM:
    		case ROOT_VIDEO_ALBUMS_ALBUM:
    		case ROOT_SOURCE_VIDEO_ALBUMS_ALBUM:
    			wrapper.GetAllPicsVideoInAlbum(resolver, parent, mAsyncLoad);
    			break;
    		// A flow path not listed above loads nothing.
    		default:
    	}

	}

}
