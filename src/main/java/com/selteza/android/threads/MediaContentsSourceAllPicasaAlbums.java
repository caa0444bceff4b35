/*
 * Fills a Picasa album level on a background-priority thread. Album-list paths for pictures or
 * videos, root or source, call GetAllPictureVideoAlbums to add the albums to the parent.
 * Single-album paths call GetAllPicsVideoInAlbum to add that album's items. Any other flow path
 * does nothing.
 */
package com.selteza.android.threads;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Process;

import com.selteza.android.playback.AudioSInterface;
import com.selteza.android.source.PicasaQueryWrapper;
import com.selteza.android.structure.MediaObject;

// Thread object to populate Picasa albums or the contents of an album
public class MediaContentsSourceAllPicasaAlbums implements Runnable {
	
	MediaObject parent = null;
	PicasaQueryWrapper wrapper = null;
	ContentResolver resolver;
	Context context = null;
	String TAG = MediaContentsSourceAllAlbums.class.getName();

	public MediaContentsSourceAllPicasaAlbums(MediaObject root, ContentResolver resolver, Context context, AudioSInterface audioInt) {
		this.parent = root;
		this.resolver = resolver;
		wrapper = new PicasaQueryWrapper( context, audioInt);
		this.context = context;
	}

	@Override
	public void run() {
		
		// Lowers the priority of whichever thread calls run.
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		
		// Create the content list for the album(s)
		switch(this.parent.getFlowPath()) {
		// Picture and video album lists share one query; only the parent differs between them.
		case ROOT_PICTURE_ALBUMS:	
		case ROOT_SOURCE_PICTURE_ALBUMS:	
		case ROOT_VIDEO_ALBUMS:	
		case ROOT_SOURCE_VIDEO_ALBUMS:	

			wrapper.GetAllPictureVideoAlbums(this.resolver, this.parent );
			break;
			
		case ROOT_PICTURE_ALBUMS_ALBUM:	
		case ROOT_SOURCE_PICTURE_ALBUMS_ALBUM:	
		case ROOT_VIDEO_ALBUMS_ALBUM:	
		case ROOT_SOURCE_VIDEO_ALBUMS_ALBUM:	

			wrapper.GetAllPicsVideoInAlbum(this.resolver, this.parent );
			break;
		}			
	}	
}
