/*
 * Makes the adapter's player broadcast its playing state when an image load completes, whether it
 * succeeded or failed.
 */
package com.selteza.android.mediaplayer;

import com.selteza.android.controls.ImageLoadCallback;

class ControlsListener implements ImageLoadCallback {

	final ImagePlayerLite.ImagePagerAdapter owner;
	ControlsListener(ImagePlayerLite.ImagePagerAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void onLoaded() {
		this.owner.player.broadcastPlaying();
	}

	/**
	 * A failed load sends the same broadcast as a success.
	 */
	@Override
	public void onFailed() {
		this.owner.player.broadcastPlaying();
	}
}
