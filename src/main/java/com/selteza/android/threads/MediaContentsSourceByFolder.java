/*
 * Passes the parent node and content resolver to MediaStoreQueryWrapper.scanDirectory, which fills
 * that folder's contents.
 */
package com.selteza.android.threads;

import android.content.ContentResolver;
import android.content.Context;

import com.selteza.android.playback.AudioSInterface;
import com.selteza.android.source.MediaStoreQueryWrapper;
import com.selteza.android.structure.MediaObject;

// Thread object to populate media contents for a folder
public class MediaContentsSourceByFolder implements Runnable {
	
	MediaObject parent = null;
	MediaStoreQueryWrapper wrapper = null;
	ContentResolver resolver;
	Context context = null;

	public MediaContentsSourceByFolder(MediaObject root, ContentResolver resolver, Context context, AudioSInterface audioInt) {
		this.parent = root;
		this.resolver = resolver;
		wrapper = new MediaStoreQueryWrapper( context, audioInt);
		this.context = context;
	}

	@Override
	public void run() {		
		// run does not lower its priority, so the scan keeps the priority of the thread it runs
		// on.
		wrapper.scanDirectory( this.parent, this.resolver);
	}	
}
