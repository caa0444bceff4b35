/*
 * Loads a PlaylistFactory editor keyed by the source's type and title, routes each stored item to
 * BrowsingManager or the video playback queue, and appends it. The editor is saved afterwards. The
 * source must be a TypedSource for the type lookup and a PlayerController for the final showError
 * call, which, like the Media_object_updated broadcast, carries the editor's size.
 */
package com.selteza.android.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.selteza.android.browse.MediaStoreHelper;
import com.selteza.android.browsing.BrowsingManager;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.constants.MediaConstants.SourceType;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.interfaces.PlayerController;
import com.selteza.android.playback.PlaybackManager;
import com.selteza.android.structure.MediaItem;
import com.selteza.android.structure.MediaItemUSBAudio;
import com.selteza.android.structure.MediaObject;
import com.selteza.android.structure.TypedSource;
import com.selteza.android.structure.storage.PlaylistBase;
import com.selteza.android.structure.storage.PlaylistFactory;

import java.io.File;
import java.util.Vector;

/**
 * Loads the stored items of a typed source and adds them to its sub items.
 */
public class MediaLoadTask implements Runnable
{
	MediaObject source = null;
	ContentResolver resolver = null;
	Context context = null;
	MediaStoreHelper mediaScanner = null;
	private PlaybackManager.PlaybackController playbackQueue = null;

	public MediaLoadTask(MediaObject source,ContentResolver resolver,Context context) 
	{
		this.source = source;
		this.resolver = resolver;
		this.context = context;
		this.playbackQueue = PlaybackManager.getInstance(context).video();
		this.mediaScanner = new MediaStoreHelper(context);
	}

	@Override
	public void run() 
	{
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		// The switch below uses this source type, not each item's own type, so every item is
		// handled the same way.
		MediaType mediaType = ((TypedSource)source).getSourceType();
		PlaylistBase mediaEditor = new PlaylistFactory().createMediaEditor(mediaType,context,source.getTitle());
		MediaItem item = null;
		Intent intent = new Intent("Media_object_updated");
		intent.putExtra("ID", source.getParcelUuid());
		mediaEditor.load();
		Vector<MediaObject> subItems = source.getSubItems();
		// end is read once before the loop. The broadcast and showError read size() again, and
		// that count includes the null entries skipped here: five stored entries with one null add
		// four sub-items but report 5.
		int end = mediaEditor.size();
		for(int x = 0;x < end;x++)
		{
			item = mediaEditor.getItem(x);
			if (item != null) 
			{
				switch (mediaType)
				{
				case AUDIO:
					// A USB audio item whose thumbnail path is set but no longer exists on disk
					// gets a new path from getAlbumIdForTrack; a null thumbnail is left alone. The
					// casts require that USB-provider audio items are MediaItemUSBAudio.
					if(item.getProvider() == SourceType.USB && 
							(((MediaItemUSBAudio)item).getThumbnail() != null && 
							(new File(((MediaItemUSBAudio)item).getThumbnail()).exists() == false)))
					{
						String path = mediaScanner.getAlbumIdForTrack(item.getFilePath(),resolver);
						((MediaItemUSBAudio)item).setThumbnailPath(path);
					}
					BrowsingManager.enqueue(source.getParcelUuid(), item);

					source.favorite = true;
					break;
				case VIDEO:
					item.loadThumbnail();
					playbackQueue.enqueue(item, source.getParcelUuid());
					
					source.playable = true;
					break;
				case PICTURE:
					item.loadThumbnail();
					BrowsingManager.enqueue(source.getParcelUuid(), item);
					source.selectable = true;
					break;
				default:
					break;
				}
				subItems.add(item);
			} 
			else 
			{
				Logger.logWarning("MediaItem was null, not adding to collection");
			}
		}
		intent.putExtra("offset", 0);
		intent.putExtra("size", mediaEditor.size());
		context.sendBroadcast(intent);
		mediaEditor.save();
		((PlayerController) source).showError("VIDEONCOLLECTION",mediaEditor.size());
	}
}
