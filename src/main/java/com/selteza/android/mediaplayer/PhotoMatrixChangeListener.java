/*
 * Any matrix change of the photo view, such as a pan or zoom, moves the player to its play-icon
 * state.
 */
package com.selteza.android.mediaplayer;

import android.graphics.RectF;

import uk.co.senab.photoview.PhotoViewAttacher;

class PhotoMatrixChangeListener implements PhotoViewAttacher.OnMatrixChangedListener {
    final ImagePlayer player;

    PhotoMatrixChangeListener(ImagePlayer imageplayer) {
        player = imageplayer;
    }

    @Override
	public void onMatrixChanged(RectF rect) {
        // This is the same call the play/pause button makes while playing.
        player.showPlayIcon();
    }
}
