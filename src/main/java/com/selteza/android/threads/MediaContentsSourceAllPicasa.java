/*
 * Loads every Picasa video or picture into the parent node on a background-priority thread. run
 * maps the parent's flow path to a media type and passes that type, with the parent, to
 * PicasaQueryWrapper.GetAllItemsWithPagination, which adds the items. The switch has no default
 * case, so any other flow path leaves the parent unchanged.
 */
package com.selteza.android.threads;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Process;

import com.selteza.android.constants.Constants;
import com.selteza.android.playback.AudioSInterface;
import com.selteza.android.source.PicasaQueryWrapper;
import com.selteza.android.structure.MediaObject;

// Thread object to populate all Picasa pictures or videos
public class MediaContentsSourceAllPicasa implements Runnable {
	
	MediaObject parent = null;
	PicasaQueryWrapper wrapper = null;
	ContentResolver resolver;
	String TAG = MediaContentsSourceAllPicasa.class.getName();

	public MediaContentsSourceAllPicasa(MediaObject root, ContentResolver resolver, Context context, AudioSInterface audioInt) {
		this.parent = root;
		this.resolver = resolver;
		wrapper = new PicasaQueryWrapper( context, audioInt);
	}

	@Override
	public void run() {
		
		// Lowers the priority of whichever thread calls run.
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		
		// Create the content list of all items of the requested type
		switch(this.parent.getFlowPath()) {
		// The ROOT_ and ROOT_SOURCE_ variants of a path run the same query with the same type.
		case ROOT_VIDEO_ALL:
		case ROOT_SOURCE_VIDEO_ALL: {
				Constants.MEDIA_TYPE type = Constants.MEDIA_TYPE.UNKNOWN;
				type = Constants.MEDIA_TYPE.VIDEO;
				wrapper.GetAllItemsWithPagination(type, this.parent );
			}
			break;
		case ROOT_PICTURE_ALL:	
		case ROOT_SOURCE_PICTURE_ALL: {
				Constants.MEDIA_TYPE type = Constants.MEDIA_TYPE.UNKNOWN;
				type = Constants.MEDIA_TYPE.PICTURE;
				wrapper.GetAllItemsWithPagination(type, this.parent );
			}
			break;
		}

	}	
}
