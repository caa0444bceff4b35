/*
 * Reloads a source's sub-items for one media type on a background thread by delegating to a cache
 * view from PlaylistFactory. The constructor only stores the inputs and builds a MediaStoreHelper.
 * run() clears the source, then hands it to the view's loadItems together with the start position,
 * the playback queue and that helper.
 */
package com.selteza.android.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Process;

import com.selteza.android.browse.MediaStoreHelper;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.database.AbstractMediaCache;
import com.selteza.android.playback.PlaybackManager;
import com.selteza.android.structure.MediaObject;
import com.selteza.android.structure.storage.PlaylistFactory;

public class ItemLoadTask implements Runnable 
{
	MediaObject source = null;
	ContentResolver resolver = null;
	Context context = null;
	MediaType mediaType = null;
	/**
	 * Passed unchanged to loadItems; this class does not interpret it.
	 */
	int position = 0 ;
	PlaybackManager.PlaybackController playbackQueue = null;
	MediaStoreHelper mediaScanner = null;

	public ItemLoadTask(MediaObject source,MediaType mediaType,ContentResolver resolver,Context context,int position,PlaybackManager.PlaybackController playbackQueue) 
	{
		this.source = source;
		this.resolver = resolver;
		this.context = context;
		this.mediaType = mediaType;
		this.position = position;
		this.playbackQueue = playbackQueue;
		this.mediaScanner = new MediaStoreHelper(context);
	}

	@Override
	public void run() 
	{
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		final AbstractMediaCache mediaView = new PlaylistFactory().createView(context, mediaType);
		// Clearing comes before loading so the view fills an empty list rather than adding to the
		// previous contents.
		source.resetSubItems();
		mediaView.loadItems(position,source,context,playbackQueue,mediaScanner);
	}
}
