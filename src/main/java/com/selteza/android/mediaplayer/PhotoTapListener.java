/*
 * Toggles the player's controls on each tap on the photo, ignoring where the tap landed.
 */
package com.selteza.android.mediaplayer;

import android.view.View;

import uk.co.senab.photoview.PhotoViewAttacher;

class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {

	final ImagePlayerLite player;
	PhotoTapListener(ImagePlayerLite player) {
		this.player = player;
	}

	@Override
	public void onPhotoTap(View view, float x, float y) {
		player.toggleControls();
	}
}
