/*
 * Clears or refreshes an album node in the background through a MediaLoader that
 * PicasaSourceFactory builds for the current auth mode. run() dispatches on the root's flow path,
 * calling removeItem for top-level album and folder roots and refreshItem for a single album node.
 * perform() calls cancel on the same loader instance that run() uses.
 */
package com.selteza.android.loader;

import android.content.ContentResolver;
import android.content.Context;

import com.selteza.android.browse.MediaLoader;
import com.selteza.android.browse.PicasaSourceFactory;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.structure.MediaObject;

public class AlbumCacheLoader implements RunnableTask, Runnable {
	MediaObject root;
	ContentResolver resolver;
	MediaLoader loader;
	Context context;
	PicasaSourceFactory helper;

	public AlbumCacheLoader(MediaObject root, ContentResolver resolver,
			Context context) {
		this.root = null;
		this.loader = null;
		this.context = null;
		this.helper = new PicasaSourceFactory();
		this.root = root;
		this.resolver = resolver;
		this.context = context;
		this.loader = this.helper.createSource(context,
				MainActivity.getAuthMode());
	}

	@Override
	public void perform() {
		this.loader.cancel();
	}

	@Override
	public void run() {
		// Priority 10 is the value of THREAD_PRIORITY_BACKGROUND, the constant the other loaders
		// pass by name.
		android.os.Process.setThreadPriority(10);
		switch (root.getFlowPath()) {
		case ROOT_PICTURE_ALBUMS:
		case ROOT_PICTURE_FOLDERS:
		case ROOT_VIDEO_ALBUMS:
		case ROOT_SOURCE_PICTURE_ALBUMS:
		case ROOT_SOURCE_VIDEO_ALBUMS:
			this.loader.removeItem(root);
			break;
		case ROOT_PICTURE_ALBUMS_ALBUM:
		case ROOT_VIDEO_ALBUMS_ALBUM:
		case ROOT_SOURCE_PICTURE_ALBUMS_ALBUM:
		case ROOT_SOURCE_VIDEO_ALBUMS_ALBUM:
			this.loader.refreshItem(root);
		default:
			break;
		}
	}
}
