/*
 * Carries one media object to the main thread, where run calls addItem so the controller swaps
 * container and reloads its sub-items.
 */
package com.selteza.android.mediaplayer;

import com.selteza.android.structure.MediaObject;

class MediaSetRunnable implements Runnable {
    final MediaListController mListCont;
    final private MediaObject media;


	MediaSetRunnable(MediaListController mediaListController, MediaObject aMedia) {
		mListCont = mediaListController;
		media = aMedia;
	}


	@Override
	public void run() {
		mListCont.addItem(media);
	}
}
