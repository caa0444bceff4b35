/*
 * Fills a root with every picture or every video through a MediaLoader that PicasaSourceFactory
 * creates for the current auth mode. run() maps the plain and SOURCE "all" flow paths to a
 * MediaType and hands it, with the root, to attachTo. perform() calls cancel on that same loader.
 */
package com.selteza.android.loader;

import android.content.ContentResolver;
import android.content.Context;

import com.selteza.android.browse.MediaLoader;
import com.selteza.android.browse.PicasaSourceFactory;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.structure.MediaObject;

public class AllMediaLoader implements RunnableTask, Runnable {
	MediaObject root;
	ContentResolver resolver;
	MediaLoader loader;
	PicasaSourceFactory helper;

	public AllMediaLoader(MediaObject root, ContentResolver resolver,
			Context context) {
		this.root = null;
		this.loader = null;
		this.helper = new PicasaSourceFactory();
		this.root = root;
		this.resolver = resolver;
		this.loader = this.helper.createSource(context,
				MainActivity.getAuthMode());
	}

	@Override
	public void perform() {
		this.loader.cancel();
	}

	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		MediaType mediaType = MediaType.UNKNOWN;
		// Plain and SOURCE variants of the same path share one media type; for example,
		// ROOT_SOURCE_VIDEO_ALL yields VIDEO, exactly as ROOT_VIDEO_ALL does.
		switch (root.getFlowPath()) {
		case ROOT_VIDEO_ALL:
		case ROOT_SOURCE_VIDEO_ALL:
			mediaType = MediaType.VIDEO;
			break;
		case ROOT_PICTURE_ALL:
		case ROOT_SOURCE_PICTURE_ALL:
			mediaType = MediaType.PICTURE;
			break;
		// Other flow paths return before attachTo, so mediaType is never passed as UNKNOWN.
		default:
			return;
		}
		this.loader.attachTo(mediaType, root);
	}
}
