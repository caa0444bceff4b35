/*
 * Loads album content in the background through a FacebookManager built from the given context.
 * run() sends top-level album and folder roots to loadPhotos and single album nodes to
 * loadVideoAlbums, passing the stored resolver and root each time; any other flow path does
 * nothing.
 */
package com.selteza.android.loader;

import android.content.ContentResolver;
import android.content.Context;

import com.selteza.android.browse.FacebookManager;
import com.selteza.android.structure.MediaObject;

public class AlbumLoader implements Runnable {
	MediaObject root;
	ContentResolver resolver;
	FacebookManager loader;
	Context context;

	public AlbumLoader(MediaObject root, ContentResolver resolver,
			Context context) {
		this.root = null;
		this.loader = null;
		this.context = null;
		this.root = root;
		this.resolver = resolver;
		this.loader = new FacebookManager(context);
		this.context = context;
	}

	@Override
	public void run() {
		// 10 is the value of THREAD_PRIORITY_BACKGROUND.
		android.os.Process.setThreadPriority(10);
		switch (root.getFlowPath()) {
		case ROOT_PICTURE_FOLDERS:
		case ROOT_PICTURE_ALBUMS:	
		case ROOT_VIDEO_ALBUMS:
		case ROOT_SOURCE_PICTURE_ALBUMS:
       	case ROOT_SOURCE_VIDEO_ALBUMS:
        	   this.loader.loadPhotos(this.resolver, root);
               break;
		case ROOT_PICTURE_ALBUMS_ALBUM:	
		case ROOT_VIDEO_ALBUMS_ALBUM:
		case ROOT_SOURCE_PICTURE_ALBUMS_ALBUM:
       	case ROOT_SOURCE_VIDEO_ALBUMS_ALBUM:
    	   this.loader.loadVideoAlbums(this.resolver, root);
        	break;
		default:
			break;

		}
	}
}
