/*
 * Background loader that fills a parent container with all Facebook videos or pictures. The
 * parent's flow path only selects the media type, and the paged fetch is left to FBQueryWrapper;
 * paths other than the video and picture ones return without fetching.
 */
package com.selteza.android.threads;

import android.content.ContentResolver;
import android.content.Context;

import com.selteza.android.constants.Constants;
import com.selteza.android.playback.AudioSInterface;
import com.selteza.android.source.FBQueryWrapper;
import com.selteza.android.structure.MediaObject;

public class MediaContentsSourceAllFB implements Runnable {
	MediaObject parent		= null;
	/**
	 * Built from the given Context and audio interface; the resolver is kept but is not passed to
	 * the paged call.
	 */
	FBQueryWrapper wrapper = null;
	ContentResolver resolver;
	String TAG				= MediaContentsSourceAllFB.class.getName();
	
	public MediaContentsSourceAllFB (MediaObject root, ContentResolver resolver, Context context, AudioSInterface audioInt) {
		parent = root;
		this.resolver = resolver;
		wrapper = new FBQueryWrapper(context, audioInt);
	}
 
	@Override
	public void run() {
		// Lowers the priority of the thread running this task so network fetching yields to UI
		// work.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		Constants.MEDIA_TYPE media_type = Constants.MEDIA_TYPE.UNKNOWN;
		
		switch(parent.getFlowPath()) {
	        case ROOT_VIDEO_ALL:
	        case ROOT_SOURCE_VIDEO_ALL:
	        	media_type = Constants.MEDIA_TYPE.VIDEO;
	        	break;
	        case ROOT_PICTURE_ALL:
	        case ROOT_SOURCE_PICTURE_ALL:
	        	media_type = Constants.MEDIA_TYPE.PICTURE;
	        	break;
			default:
		        return;
		}
		
		// Only the media type and the parent are passed, unlike the MediaStore loader, which also
		// takes columns and a sort order.
		this.wrapper.GetAllItemsWithPagination(media_type, parent);
	}

}
