package com.selteza.android.mediaplayer;

import android.graphics.RectF;

import uk.co.senab.photoview.d;

class PhotoMatrixChangeListener implements d.c {
    final ImagePlayer player;

    PhotoMatrixChangeListener(ImagePlayer imageplayer) {
        player = imageplayer;
    }

    @Override
	public void a(RectF rect) {
        // Every reported change shows the play icon. The rectangle itself is ignored.
        player.showPlayIcon();
    }
}
