/*
 * Runs on a background thread and asks FacebookManager to load albums of videos or of pictures for
 * the node, taking the media type from its flow path. Any other flow path returns without loading.
 */
package com.selteza.android.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Process;

import com.selteza.android.browse.FacebookManager;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.structure.MediaObject;

/**
 * A Runnable that will get a list of videos or pictures
 */
public class VideoPictureQueryTask
implements Runnable {

	MediaObject node = null;
	FacebookManager mediaQueryHelper = null;
	ContentResolver cr;
	
	/**
	 * Constructor
	 */
	public VideoPictureQueryTask(MediaObject node, ContentResolver resolver, Context context) {
		this.node = node;
		this.cr = resolver;
		mediaQueryHelper = new FacebookManager(context);
	}

	@Override
	public void run() {

        Process
                .setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

		MediaType mediaType = MediaType.UNKNOWN;
		
		switch (node.getFlowPath()) {
		
            case ROOT_VIDEO_ALL:
            case ROOT_SOURCE_VIDEO_ALL:
                mediaType = MediaType.VIDEO;
                break;
            case ROOT_PICTURE_ALL:
            case ROOT_SOURCE_PICTURE_ALL:
                mediaType = MediaType.PICTURE;
                break;
			// Returning here means loadAlbums is never called with the UNKNOWN type set above.
			default:
				return;
		}
		
		
        mediaQueryHelper.loadAlbums(mediaType, node);
	    
	    return;
		
	}

}
