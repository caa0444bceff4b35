/*
 * Starts one MediaContentsUSBItems worker thread for the parent's media type, chosen by flow path:
 * ROOT_SOURCE_MUSIC gives AUDIO, ROOT_VIDEO gives VIDEO and ROOT_PICTURE gives PICTURE. Any other
 * path starts nothing. run returns right after starting the worker without joining it, so the
 * parent may still be filling when run returns.
 */
package com.selteza.android.threads;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Process;

import com.selteza.android.constants.Constants;
import com.selteza.android.playback.AudioSInterface;
import com.selteza.android.source.MediaStoreQueryWrapper;
import com.selteza.android.structure.MediaObject;

public class MediaContentsSourceUSB implements Runnable {

	String TAG = MediaContentsSourceUSB.class.getName();
	MediaObject parent = null;
	MediaStoreQueryWrapper wrapper = null;
	ContentResolver resolver;
	Context context = null;
	AudioSInterface audioInt = null;
	
	public MediaContentsSourceUSB(MediaObject root, ContentResolver resolver, Context context, AudioSInterface audioInt) {
		this.parent = root;
		this.resolver = resolver;
		wrapper = new MediaStoreQueryWrapper( context, audioInt);
		this.context = context;
		this.audioInt = audioInt;
	}

	@Override
	public void run() {
		
		// !TODO Check if a seperate thread is required  - 
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		
		// Make  separate threads for each media type so that grouping is done.
		// this is the USB version. It fans out to each media type.
		
		Thread mediaThread;
		
		// Only these three exact paths match; for example ROOT_MUSIC or ROOT_SOURCE_VIDEO fall
		// into the default case.
		switch (this.parent.getFlowPath()) {

		case ROOT_SOURCE_MUSIC:
			{
				mediaThread = new Thread( new MediaContentsUSBItems(this.parent, this.resolver, this.context, Constants.MEDIA_TYPE.AUDIO, this.audioInt));			
				// The worker receives the same parent, resolver, context and audio interface, so
				// it works on the same parent node this runnable was given.
				mediaThread.start();
			}
			break;

		case ROOT_VIDEO:
			{
				mediaThread = new Thread( new MediaContentsUSBItems(this.parent, this.resolver, this.context, Constants.MEDIA_TYPE.VIDEO, this.audioInt));			
				mediaThread.start();
			}
			break;

		case ROOT_PICTURE:
			{
				mediaThread = new Thread( new MediaContentsUSBItems(this.parent, this.resolver, this.context, Constants.MEDIA_TYPE.PICTURE, this.audioInt));			
				mediaThread.start();
			}
			break;
			
		default:
			// Nothing to do
			break;
		}
	
		
	}

}
