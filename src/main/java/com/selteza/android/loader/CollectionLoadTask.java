/*
 * Fills a source's sub-item list on a background thread with the items that a PlaylistFactory
 * lister returns for one media type. Each listed item is appended to the source's existing
 * sub-items, and the source flag that matches the task's media type is set. A Media_object_updated
 * broadcast then carries the source's parcel UUID, offset 0 and the listed count. The source must
 * implement PlayerController, because showError is called on it with that count.
 */
package com.selteza.android.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.mediaplayer.interfaces.PlayerController;
import com.selteza.android.structure.MediaObject;
import com.selteza.android.structure.storage.PlaylistFactory;

import java.util.List;
import java.util.Vector;

public class CollectionLoadTask implements Runnable
{
	MediaObject source = null;
	ContentResolver resolver = null;
	Context context = null;
	MediaType mediaType = null;
	
	public CollectionLoadTask(MediaObject source,MediaType mediaType,ContentResolver resolver,Context context)
	{
		this.source = source;
		this.resolver = resolver;
		this.context = context;
		this.mediaType = mediaType;
	}

	@Override
	public void run() 
	{
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		Intent intent = new Intent("Media_object_updated");
		intent.putExtra("ID", source.getParcelUuid());
		List<MediaObject> items = new PlaylistFactory().createLister(mediaType).list(context);
		Vector<MediaObject> sourceItems = source.getSubItems();
		for(MediaObject item : items)
		{
			// The flag depends only on the task's media type, not on the item, so the same flag is
			// set on every pass. An empty list leaves all three flags untouched.
			switch (mediaType) 
			{
			case AUDIO:
				source.favorite = true;
				break;
			case VIDEO:
				source.playable = true;
				break;
			case PICTURE:
				source.selectable = true;
				break;
			default:
				break;
			}
			sourceItems.add(item);

		}
		intent.putExtra("offset", 0);
		// size is the number of newly listed items, not the source's total, because sourceItems
		// may already hold earlier entries.
		intent.putExtra("size", items.size());
		context.sendBroadcast(intent);
		((PlayerController) source).showError("VIDEONCOLLECTION",items.size());
		
	}
}
