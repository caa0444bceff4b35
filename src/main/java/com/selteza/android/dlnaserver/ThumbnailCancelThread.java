/*
 * Waits five seconds at background priority, then asks MediaStore to cancel any pending thumbnail
 * request for its video id, so that a getThumbnail call still waiting in DlnaHttpServer is
 * cancelled.
 */
package com.selteza.android.dlnaserver;

import android.os.Process;
import android.provider.MediaStore.Video.Thumbnails;

import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;

class ThumbnailCancelThread extends Thread
{
	final long videoId;
	final DlnaHttpServer server;
	
	ThumbnailCancelThread(DlnaHttpServer server, long videoId) {
		this.server = server;
		this.videoId = videoId;
	}
	
	@Override
	public void run() {
		try	{
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			Thread.sleep(5000);
		}
		catch (InterruptedException e) {
			// An interrupted sleep only shortens the wait; the cancel below still runs.
			Logger.logError("InterruptedException", e);
		} 

		// Cancel the thumbnail request
		try	{
			Thumbnails.cancelThumbnailRequest(
					MainActivity.getAppContext().getContentResolver(), videoId);
		}
		catch (Exception e) {
			// Any failure, including a null app context, is logged rather than thrown.
			Logger.logError("Exception", e);
		}
	}
}
