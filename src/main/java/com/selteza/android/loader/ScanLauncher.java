/*
 * Checks a source's sub-items on a background thread for enabled audio, video, picture and
 * playlist entries. For each of those four types that has none, it starts a RootSourceScanTask
 * thread. If none of the four is present, it waits 30 seconds and checks again, starting the scans
 * again on each pass. The loop ends once any type is found or an exception occurs.
 */
package com.selteza.android.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Process;

import com.selteza.android.browse.MediaStoreHelper;
import com.selteza.android.constants.MediaConstants;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.structure.MediaObject;

public class ScanLauncher implements Runnable 
{
	MediaObject source = null;
	ContentResolver resolver = null;
	Context context = null;
	MediaStoreHelper mediaScanner = null;

	public ScanLauncher(MediaObject source,ContentResolver resolver,Context context)
	{
		this.source = source;
		this.resolver = resolver;
		this.mediaScanner = new MediaStoreHelper(context);
		this.context = context;
	}

	@Override
	public void run() 
	{
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		boolean launched = false;
		while(launched == false)
		{
			try {
				boolean audioAdded = false; 
				boolean imageAdded = false;
				boolean videoAdded = false;
				boolean playlistAdded = false;
				for(MediaObject item : source.getSubItems())
				{
					// A type counts only if some sub-item of that type passes isEnabled2; items of
					// other types are ignored.
					if(item.getMediaType() == MediaConstants.MediaType.AUDIO && item.isEnabled2())
					{
						audioAdded = true; 
					}
					else if(item.getMediaType() == MediaConstants.MediaType.VIDEO  && item.isEnabled2())
					{
						videoAdded = true; 
					}
					else if(item.getMediaType() == MediaConstants.MediaType.PICTURE  && item.isEnabled2())
					{
						imageAdded = true; 
					}
					else if(item.getMediaType() == MediaConstants.MediaType.PLAYLIST  && item.isEnabled2())
					{
						playlistAdded = true; 
					}
				}
				if(audioAdded == false)
				{
					new Thread(new RootSourceScanTask(source,resolver,context,MediaType.AUDIO)).start();
				}
				if(videoAdded == false)
				{
					new Thread(new RootSourceScanTask(source,resolver,context,MediaType.VIDEO)).start();
				}
				if(imageAdded == false)
				{
					new Thread(new RootSourceScanTask(source,resolver,context,MediaType.PICTURE)).start();
				}
				if(playlistAdded == false)
				{
					new Thread(new RootSourceScanTask(source,resolver,context,MediaType.PLAYLIST)).start();
				}
				// Example: with only an enabled audio item, three scans start once and the loop
				// ends. With no enabled items, four scans start in every 30-second round until one
				// appears.
				if(audioAdded == false && videoAdded == false && imageAdded == false && playlistAdded == false)
				{
					// nothing enabled yet, check again after a pause
					Thread.sleep(30000);
				}
				else
				{
					launched = true;
				}
				
			} 
			catch (Exception e) 
			{
				// Any exception ends the loop without retrying. That includes an interrupt during
				// the sleep, or a change to the Vector while it is being iterated.
				launched = true;
			}
		}
	}
}
