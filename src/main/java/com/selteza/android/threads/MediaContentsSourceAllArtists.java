/*
 * Background loader for artist browsing in the Android MediaStore. The parent's flow path selects
 * a query for all artists, for one artist's albums, for one album of that artist, or for all of
 * that artist's songs. At the single artist level it afterwards inserts an "All Songs" container
 * at index 0 of the parent's sub-items, and that container carries the parent's grouping keys.
 */
package com.selteza.android.threads;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.MediaStore;

import com.selteza.android.constants.Constants;
import com.selteza.android.playback.AudioSInterface;
import com.selteza.android.source.MediaStoreQueryWrapper;
import com.selteza.android.structure.MediaContainer;
import com.selteza.android.structure.MediaContainerCombo;
import com.selteza.android.structure.MediaContainerUSB;
import com.selteza.android.structure.MediaObject;

public class MediaContentsSourceAllArtists implements Runnable  {
	MediaObject parent		= null;
	MediaStoreQueryWrapper wrapper = null;
	ContentResolver resolver;
	Context context			= null;
	String TAG				= MediaContentsSourceAllArtists.class.getName();
	boolean mAsyncLoad		= false;
	
	public MediaContentsSourceAllArtists (MediaObject root, ContentResolver resolver, Context context, AudioSInterface audioInt, boolean asyncLoad) {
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
			
    		case ROOT_MUSIC_ALL_ARTISTS:
    		case ROOT_SOURCE_MUSIC_ALL_ARTISTS:
            	// The "distinct " prefix makes the generated SELECT return each artist key once
            	// instead of one row per track.
            	projection = new String[] {"distinct " + MediaStore.Audio.Media.ARTIST_KEY, MediaStore.Audio.Media.ARTIST};
                sort_string = MediaStore.Audio.Media.ARTIST;
    			wrapper.GetAllAudioArtists(resolver, select_string, select_params, sort_string, projection, parent, mAsyncLoad);
    			break;
    		case ROOT_MUSIC_ALL_ARTISTS_ARTIST:		
    		case ROOT_SOURCE_MUSIC_ALL_ARTISTS_ARTIST:	    			
    			wrapper.GetAlbumByArtist(resolver, parent, mAsyncLoad);
    			break;
    		case ROOT_MUSIC_ALL_ARTISTS_ARTIST_ALBUM:
    		case ROOT_SOURCE_MUSIC_ALL_ARTISTS_ARTIST_ALBUM:
    			wrapper.GetAudioByAlbumByArtist(resolver, parent, mAsyncLoad);
    			break;
    		case ROOT_MUSIC_ALL_ARTISTS_ARTIST_ALL:
    		case ROOT_SOURCE_MUSIC_ALL_ARTISTS_ARTIST_ALL:
    			wrapper.GetAllAudioByArtist(resolver, parent, mAsyncLoad);
    			break;
    		default:
    	}
    	
    	// put an "All Songs" entry at the top of an artist's list
    	MediaContainer media = null;
    	// The insert comes after the load above, so the entry ends up ahead of the loaded albums.
    	switch (parent.getFlowPath()) {
    		case ROOT_MUSIC_ALL_ARTISTS_ARTIST:
    		case ROOT_SOURCE_MUSIC_ALL_ARTISTS_ARTIST:
    			// The container class follows the branch: ROOT_MUSIC paths use the Combo type and
    			// ROOT_SOURCE paths use the USB type, and the parent must be the same class for
    			// its cast to succeed.
    			if (parent.getFlowPath() == Constants.MEDIA_PATHS.ROOT_MUSIC_ALL_ARTISTS_ARTIST) {
    				media = new MediaContainerCombo(Constants.MEDIA_TYPE.AUDIO, Constants.MEDIA_CONTAINER_TYPE.ALL);
    				// Points at the ARTIST_ALL path, so opening this entry runs
    				// GetAllAudioByArtist.
    				media.setFlowPath(Constants.MEDIA_PATHS.ROOT_MUSIC_ALL_ARTISTS_ARTIST_ALL);
    				((MediaContainerCombo)media).setDLNAGroupingKey(((MediaContainerCombo)parent).getDLNAGroupingKey());
    	    		((MediaContainerCombo)media).setUSBGroupingKey(((MediaContainerCombo)parent).getUSBGroupingKey());
    			}	
    			else {
    				media = new MediaContainerUSB(Constants.MEDIA_TYPE.AUDIO, Constants.MEDIA_CONTAINER_TYPE.ALL);
    				media.setFlowPath(Constants.MEDIA_PATHS.ROOT_SOURCE_MUSIC_ALL_ARTISTS_ARTIST_ALL);
    				((MediaContainerUSB)media).setUSBGroupingKey(((MediaContainerUSB)parent).getUSBGroupingKey());
    				((MediaContainerUSB)media).setDLNAGroupingKey(((MediaContainerUSB)parent).getDLNAGroupingKey());
    			}
    			break;
    		default:
    			
    	}
    	
    	if (media != null) {
    		media.setDisplayName("All Songs");
    		// An empty sort column is set on this synthetic entry.
    		media.setSortColumn("");
    		parent.getSubItems().add(0, media);
    	}
	}

}
