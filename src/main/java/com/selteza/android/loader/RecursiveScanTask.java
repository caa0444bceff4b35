/*
 * Runs MediaStoreHelper.loadPlaylistItems for one source on a background-priority thread, passing
 * the resolver and the recursive flag; all of the scanning is done in that helper.
 */
package com.selteza.android.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Process;

import com.selteza.android.browse.MediaStoreHelper;
import com.selteza.android.structure.MediaObject;

public class RecursiveScanTask implements Runnable {
	MediaObject source = null;
	ContentResolver resolver = null;
	Context context = null;
	MediaStoreHelper mediaScanner = null;
	boolean recursive = false;

	public RecursiveScanTask(MediaObject source, ContentResolver resolver,Context context,boolean recursive) 
	{
		this.source = source;
		this.resolver = resolver;
		this.mediaScanner = new MediaStoreHelper(context);
		this.context = context;
		this.recursive = recursive;
	}

	@Override
	public void run() 
	{
		// Lowers this thread's priority before the scan so that it competes less with foreground
		// work.
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		mediaScanner.loadPlaylistItems(resolver,source,recursive);
	}
}
