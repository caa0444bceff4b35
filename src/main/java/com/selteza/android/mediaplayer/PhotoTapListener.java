package com.selteza.android.mediaplayer;

import android.view.View;

import uk.co.senab.photoview.d;

/**
 * Any tap on the photo toggles the controls; the tap coordinates are ignored.
 */
class PhotoTapListener implements d.d_2 {

	final ImagePlayerLite player;
	PhotoTapListener(ImagePlayerLite player) {
		this.player = player;
	}

	@Override
	public void a(View view, float x, float y) {
		player.toggleControls();
	}
}
