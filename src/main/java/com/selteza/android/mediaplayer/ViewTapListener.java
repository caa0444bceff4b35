/*
 * A tap anywhere on the photo view toggles the player's controls, whatever point was hit.
 */
package com.selteza.android.mediaplayer;

import android.view.View;

import uk.co.senab.photoview.PhotoViewAttacher;

class ViewTapListener implements PhotoViewAttacher.OnPhotoTapListener {
    final ImagePlayer player;

    ViewTapListener(ImagePlayer imageplayer) {
        player = imageplayer;
    }

    @Override
	public void onPhotoTap(View view, float x, float y) {
        player.toggleControls();
    }
}
