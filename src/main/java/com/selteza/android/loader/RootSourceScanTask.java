/*
 * Refreshes one media type's entry in a root source through MediaStoreHelper.refreshFirstItem, on
 * a background-priority thread. ScanLauncher starts one of these tasks for each media type it
 * finds missing.
 */
package com.selteza.android.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Process;

import com.selteza.android.browse.MediaStoreHelper;
import com.selteza.android.constants.MediaConstants.BrowseRoot;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.structure.MediaObject;

public class RootSourceScanTask implements Runnable 
{
	MediaObject source = null;
	MediaStoreHelper mediaScanner = null;
	ContentResolver resolver = null;
	MediaType mediaType = null;

	public RootSourceScanTask(MediaObject source, ContentResolver resolver,Context context,MediaType mediaType) 
	{
		this.source = source;
		this.resolver = resolver;
		this.mediaScanner = new MediaStoreHelper(context);
		this.mediaType = mediaType;
	}

	@Override
	public void run() 
	{
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		// A source whose flow path is not ROOT_SOURCE is left untouched, and the thread ends at
		// once.
		if(source.getFlowPath() == BrowseRoot.ROOT_SOURCE)
		{
			mediaScanner.refreshFirstItem(source, resolver, mediaType);
		}
	}
}
