/*
 * Background loader for Facebook picture and video albums. The parent's flow path chooses between
 * listing the albums and listing the items of one album already selected, and each branch is a
 * single FBQueryWrapper call that receives the resolver and the parent; other paths do nothing.
 */
package com.selteza.android.threads;

import android.content.ContentResolver;
import android.content.Context;

import com.selteza.android.playback.AudioSInterface;
import com.selteza.android.source.FBQueryWrapper;
import com.selteza.android.structure.MediaObject;

public class MediaContentsSourceAllFBAlbums implements Runnable  {
	
	MediaObject parent		= null;
	/**
	 * Built from the given Context and audio interface, and used once in run.
	 */
	FBQueryWrapper wrapper = null;
	ContentResolver resolver;
	Context context			= null;
	String TAG				= MediaContentsSourceAllAlbums.class.getName();
	
	public MediaContentsSourceAllFBAlbums (MediaObject root, ContentResolver resolver, Context context, AudioSInterface audioInt) {
		parent = root;
		this.resolver = resolver;
		wrapper = new FBQueryWrapper(context, audioInt);
		this.context = context;
	}

	@Override
	public void run() {
		// Lowers the priority of the thread running this task so network fetching yields to UI
		// work.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
    	
    	switch(parent.getFlowPath()) {
    		// Picture and video album lists share one call, which works from the parent it
    		// receives.
    		case ROOT_PICTURE_ALBUMS:
    		case ROOT_SOURCE_PICTURE_ALBUMS:
    		case ROOT_VIDEO_ALBUMS:
    		case ROOT_SOURCE_VIDEO_ALBUMS:
    			wrapper.GetAllPictureVideoAlbums(resolver, parent);
    			break;
    		// The _ALBUM paths stand for one album that is already selected, so its contents are
    		// loaded instead of the list of albums.
    		case ROOT_PICTURE_ALBUMS_ALBUM:
    		case ROOT_SOURCE_PICTURE_ALBUMS_ALBUM:
    		case ROOT_VIDEO_ALBUMS_ALBUM:
    		case ROOT_SOURCE_VIDEO_ALBUMS_ALBUM:
    			wrapper.GetAllPicsVideoInAlbum(resolver, parent);
    			break;
    		default:
    	}

	}

}
