/*
 * Scans one filesystem directory on a background thread and appends its visible entries to a
 * source's sub-items. run() lists the directory and makes a MediaSource folder for each non-hidden
 * subdirectory. For each non-hidden file, queryMediaItem builds a media item from the media store,
 * using the type derived from the file's MIME type. Kept items are routed to BrowsingManager or
 * the video playback queue and the whole list is sorted by name. A Media_object_updated broadcast
 * and a showError call then report the count.
 */
package com.selteza.android.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;

import com.selteza.android.browse.MediaStoreHelper;
import com.selteza.android.browsing.BrowsingManager;
import com.selteza.android.constants.MediaConstants.ItemKind;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.dlnaserver.MimeTypes;
import com.selteza.android.helpers.ResultComparators;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.interfaces.PlayerController;
import com.selteza.android.playback.PlaybackManager.PlaybackController;
import com.selteza.android.playback.PlaybackManager;
import com.selteza.android.structure.MediaItem;
import com.selteza.android.structure.MediaObject;
import com.selteza.android.structure.MediaSource;

import java.io.File;
import java.util.Collections;
import java.util.Vector;

public class FolderScanTask implements Runnable {
	MediaObject source = null;
	ContentResolver resolver = null;
	Context context = null;
	MediaStoreHelper mediaScanner = null;
	private PlaybackManager.PlaybackController playbackQueue = null;
	/**
	 * ALL keeps every item; any other type keeps folders plus items of that type. Folders built
	 * during the scan are created with this filter too.
	 */
	private MediaType filter =  MediaType.ALL;
	private PlaybackController playbackController = null;

	public FolderScanTask(MediaObject source, ContentResolver resolver,Context context) 
	{
		this.source = source;
		this.resolver = resolver;
		this.context = context;
		this.playbackController = playbackController;
		this.mediaScanner = new MediaStoreHelper(context);
		playbackQueue = PlaybackManager.getInstance(context).video();
	}
	/**
	 * Same as the three-argument form, but narrows the scan to one media type.
	 */
	public FolderScanTask(MediaObject source, ContentResolver resolver,Context context,MediaType filter) 
	{
		this(source, resolver, context);
		this.filter = filter;
	}

	@Override
	public void run() 
	{
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		Intent intent = new Intent("Media_object_updated");
		intent.putExtra("ID", source.getParcelUuid());
		File fileItem = null;
		File dir = new File(source.getFilePath());
		File[] files = dir.listFiles();
		MediaObject item = null;
		Vector<MediaObject> items = source.getSubItems();

		// listFiles returns null when the path is not a readable directory. In that case only
		// showError is called, with the existing count, and no broadcast is sent.
		if (files == null) {
			((PlayerController) source).showError(null,items.size());
		} else {
			for (int i = 0; i < files.length; i++) {
				fileItem = files[i];
				// Hidden entries leave item null whether they are directories or files, so they
				// are never added.
				if (fileItem.isDirectory() && fileItem.isHidden() == false) {
					item = new MediaSource(filter, ItemKind.FOLDER);
					item.setTitle(fileItem.getName());
					item.setFilePath(fileItem.getPath());
				} else {
					item = null;
				}
				if (fileItem.isFile() && fileItem.isHidden() == false) {
					String filename = fileItem.getPath();
					MediaType type = MimeTypes.getMediaType(filename);
					Uri path = Uri.fromFile(fileItem);
					// Files the media store cannot resolve, or whose type is not video, picture or
					// audio, come back null and are skipped.
					item = queryMediaItem(path, type);
				}
				// Example with filter VIDEO: a folder passes through the isDirectory test, a video
				// file passes by type, and an audio file is dropped.
				if (item != null && (filter.equals(MediaType.ALL) || filter.equals(item.getMediaType()) || fileItem.isDirectory() )) {
					items.add(item);
					try 
					{
						switch (item.getMediaType()) 
						{
							case AUDIO:
								BrowsingManager.enqueue(source.getParcelUuid(), (MediaItem)item);
								source.favorite = true;
								break;
							case VIDEO:
								playbackQueue.enqueue((MediaItem)item, source.getParcelUuid());
								source.playable = true;
								break;
							case PICTURE:
								BrowsingManager.enqueue(source.getParcelUuid(), (MediaItem)item);
								source.selectable = true;
								break;
							default:
								break;
						}
					} 
					catch(ClassCastException e)
					{
						// not a media item, nothing to enqueue
					}
					catch (Exception e) 
					{				
						// Any other failure while enqueuing is only logged. The entry stays in the
						// list, but because the flag is set after the enqueue call, the source
						// flag for it is not set.
						Logger.logError("Service error.", e);
					}
				}
			}
			// Sorting runs after all additions and covers the whole sub-item list, so earlier
			// entries are reordered too. The broadcast then reports offset 0 and the full size.
			Collections.sort(items, ResultComparators.nameAsc);
			intent.putExtra("offset", 0);
			intent.putExtra("size", items.size());
			context.sendBroadcast(intent);
			((PlayerController) source).showError(null,items.size());
		}
	}

	/**
	 * Picks a column projection for the type and lets MediaStoreHelper look the file up by URI and
	 * scheme. Video asks for the date taken and the duration, pictures for the date only, and
	 * audio for album id, album, artist and duration. The division by 1000 gives seconds for
	 * strftime's unixepoch modifier; a duration of 125000 becomes 125 seconds, formatted as
	 * 00-02-05. Any other type, or a null path, returns null.
	 */
	private MediaObject queryMediaItem(Uri path, MediaType type) 
	{
		MediaItem item = null;
		if (path != null) 
		{
			String scheme = path.getScheme();

			if (type == MediaType.VIDEO) 
			{
				String[] projection = {
					"title", "_data", "_id",
					"strftime(\"%Y/%m/%d\", (datetaken/1000), \"unixepoch\") as date",
					"strftime(\"%H-%M-%S\", (duration/1000), \"unixepoch\") as formatted_duration"
				};
				item = mediaScanner.getMediaItem(path, projection, MediaType.VIDEO, resolver, scheme);
			}
			else if (type == MediaType.PICTURE) 
			{
				String[] projection = {
						"title", "_data", "_id",
						"strftime(\"%Y/%m/%d\", (datetaken/1000), \"unixepoch\") as date"
				};
				item = mediaScanner.getMediaItem(path, projection, MediaType.PICTURE, resolver, scheme);
			}
			else if (type == MediaType.AUDIO) 
			{
				String[] projection = {		
						"title", "_data", "album_id", "album", "artist",
						"strftime(\"%H-%M-%S\", (duration/1000), \"unixepoch\") as formatted_duration"
				};
				item = mediaScanner.getMediaItem(path, projection, MediaType.AUDIO, resolver, scheme);
			}
		}
		return item;
	}
}
