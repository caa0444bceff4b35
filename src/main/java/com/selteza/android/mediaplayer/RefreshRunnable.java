/*
 * Calls MediaListController.clear when run; clear posts this to the main looper.
 */
package com.selteza.android.mediaplayer;

class RefreshRunnable implements Runnable {
    final MediaListController mListCont;


	RefreshRunnable(MediaListController mediaListController) {
		mListCont = mediaListController;
	}


	@Override
	public void run() {
		mListCont.clear();
	}
}
