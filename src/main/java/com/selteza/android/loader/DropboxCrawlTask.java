/*
 * Lists one Dropbox folder on a background thread and turns its entries into sub-items of a
 * source. start() builds the task and starts its thread at once when DropboxManager is linked, or
 * after a stored session is restored; if neither, it begins authentication and the crawl does not
 * run. crawlDropbox() reads the folder metadata and adds a SimpleSource for each subdirectory.
 * Each file whose MIME type fits the task's media type becomes a Dropbox audio, video or image
 * item and is routed to a browsing or playback queue. A Media_object_updated broadcast follows
 * every entry.
 */
package com.selteza.android.loader;

import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.selteza.android.browsing.BrowsingManager;
import com.selteza.android.constants.MediaConstants.ItemKind;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.constants.MediaConstants.SourceType;
import com.selteza.android.dropbox.DropboxManager;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.interfaces.PlayerController;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.playback.PlaybackManager;
import com.selteza.android.structure.MediaItem;
import com.selteza.android.structure.MediaItemDropboxAudio;
import com.selteza.android.structure.MediaItemDropboxImage;
import com.selteza.android.structure.MediaItemDropboxVideo;
import com.selteza.android.structure.MediaObject;
import com.selteza.android.structure.SimpleSource;

import java.util.Vector;

public class DropboxCrawlTask implements Runnable
{
	private MediaObject source = null;
	private Context context = null;
	/**
	 * Video playback queue from PlaybackManager; only VIDEO items are enqueued here, and audio and
	 * pictures go to BrowsingManager instead.
	 */
	private PlaybackManager.PlaybackController playbackQueue = null;
	/**
	 * Chooses which MIME families become items: VIDEO, AUDIO or PICTURE keeps one family and ALL
	 * keeps all three. With any other value only folders are added.
	 */
	private MediaType mediaType = MediaType.ALL;

	public DropboxCrawlTask(MediaObject source, Context context,MediaType type)
	{
		this.source = source;
		this.context = context;
		this.playbackQueue = PlaybackManager.getInstance(this.context).video();
		this.mediaType = type;
	}

	@Override
	public void run() 
	{
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		crawlDropbox();
	}



	/**
	 * The thread is built up front but started only when a session is usable, either already
	 * linked or restored through the app context. If restoring fails, authentication is started
	 * from the main activity instance and this crawl is not run; nothing here retries it.
	 */
	public static void start(MediaObject source, Context context, MediaType mediaType)
	{
		Thread crawlerThread = new Thread(new DropboxCrawlTask(source, context, mediaType));
		DropboxManager manager = DropboxManager.getInstance();
		if (manager.isLinked()) 
		{
			crawlerThread.start();
		} 
		else
		{
			if(manager.restoreSession(MainActivity.getAppContext()) == false) 
			{
				manager.startAuthentication(MainActivity.getInstance());
			}
			else
			{
				crawlerThread.start();
			}
		}
	}	
	public void crawlDropbox()
	{
		/*
		 * Gets the latest Dropbox Manager
		 */
		DropboxManager manager = DropboxManager.getInstance();
		// Checked again because crawlDropbox is public and can run on its own. When the manager is
		// not linked or the session API is null, the method returns without a broadcast or a
		// showError call.
		if (manager.isLinked()) 
		{
			Vector<MediaObject> items = source.getSubItems();
			DropboxAPI<AndroidAuthSession> dropboxManager = manager.getSession();
			Intent intent = new Intent("Media_object_updated"); 
			intent.putExtra("ID", source.getParcelUuid());

			if (dropboxManager != null) {
				try {
					// Requests the metadata for the source's path with its contents listed. Any
					// failure goes to the DropboxException handler below.
					DropboxAPI.Entry folder = dropboxManager.metadata(source.getFilePath(), 0, null, true, null);
					for (DropboxAPI.Entry e : folder.contents) 
					{
						if (e.isDir)
						{
							Logger.logInfo("Crawling directory "+e.a());
							SimpleSource folderItem = new SimpleSource(e.path,e.a(),this.mediaType,ItemKind.FOLDER); 
							folderItem.setFlowPath(source.getFlowPath());
							items.add(folderItem);
						}
						else
						{
							MediaItem item = null;
							String folderName = null;
							if(folder.a().equals(""))
							{
								// the root folder comes without a name
								folderName = "Dropbox";
							}
							else
							{
								folderName = folder.a();
							}
							// Files whose MIME type fits none of the allowed families leave item
							// null and are skipped. Audio items get the localized unknown string
							// and a null last argument. They are also the only file items whose
							// thumbnail is not loaded here.
							if(this.mediaType.equals(MediaType.VIDEO))
							{
								// Matching is by substring, so a type such as video/mp4 counts as
								// video.
								if(e.mimeType.contains("video"))
								{
									item = new MediaItemDropboxVideo(e.path,e.a(),folderName,e.modified);
									item.loadThumbnail();	
								}
							}
							else if(this.mediaType.equals(MediaType.AUDIO))
							{
								if(e.mimeType.contains("audio"))
								{
									item = new MediaItemDropboxAudio(e.path,e.a(), context.getString(R.string.unknown),folderName,null);
								}
							}
							else if(this.mediaType.equals(MediaType.PICTURE))
							{
								if(e.mimeType.contains("image"))
								{
									item = new MediaItemDropboxImage(e.path,e.a(),folderName,e.modified);
									item.loadThumbnail();
								}
							} 
							else if(this.mediaType.equals(MediaType.ALL))
							{
								if(e.mimeType.contains("audio"))
								{
									item = new MediaItemDropboxAudio(e.path,e.a(), context.getString(R.string.unknown),folderName,null);
								}
								else if(e.mimeType.contains("video"))
								{
									item = new MediaItemDropboxVideo(e.path,e.a(),folderName,e.modified);
									item.loadThumbnail();	
								}
								else if(e.mimeType.contains("image"))
								{
									item = new MediaItemDropboxImage(e.path,e.a(),folderName,e.modified);
									item.loadThumbnail();
								}
							}
							if(item != null)
							{
								Logger.logInfo("Adding entry with mimetype "+e.mimeType);
								items.add(item);
								// The route follows the item's own media type. Audio and pictures
								// go to BrowsingManager keyed by the source UUID, and video goes
								// to the playback queue. Each case also sets the matching source
								// flag, and audio items are marked expanded.
								switch (item.getMediaType()) 
								{
									case AUDIO:
										source.favorite = true;
										item.setExpanded(true);
										BrowsingManager.enqueue(source.getParcelUuid(),item);
										break;
									case PICTURE:
										source.selectable = true;
										BrowsingManager.enqueue(source.getParcelUuid(),item);
										break;
									case VIDEO:
										source.playable = true;
										playbackQueue.enqueue(item, source.getParcelUuid());
										break;
									default:
										break;
								}
							}
						}
						// Sent once per entry, skipped files and folders included, with offset
						// always 0 and size equal to the running sub-item total. For example, an
						// empty list and a folder holding one subfolder and two matching files
						// give three broadcasts, with sizes 1, 2 and 3.
						intent.putExtra("offset", 0);
						intent.putExtra("size", items.size());
						context.sendBroadcast(intent);

					}

				} 
				catch (DropboxException e)
				{
					// On a Dropbox error the source is released through PlayerController and the
					// method returns before showError. Entries already added stay in the list.
					e.printStackTrace();
					((PlayerController)source).release(); 
					return;
				}
				// Reports the total sub-item count, including entries present before the crawl,
				// tagged with the DROPBOX source type name.
				int size = source.getSubItems().size();
				((PlayerController) source).showError(SourceType.DROPBOX.toString(),size);
			}
		}
	}
}
