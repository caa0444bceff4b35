/*
 * Runs PicasaSource.refreshItem at background priority on its own thread; refreshItem starts this
 * thread when it is called on the main thread.
 */
package com.selteza.android.browse;

import com.selteza.android.structure.MediaObject;

final class PicasaLoadThread extends Thread {
	final PicasaSource source;
	final MediaObject item;
	
	PicasaLoadThread(PicasaSource source, MediaObject item) {
		super();
		this.source = source;
		this.item = item;
	}

	@Override
	public void run()
	{
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        source.refreshItem(item);
	}
}
