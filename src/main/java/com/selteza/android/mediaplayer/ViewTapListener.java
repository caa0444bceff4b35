package com.selteza.android.mediaplayer;

import android.view.View;

import uk.co.senab.photoview.d;

class ViewTapListener implements d.d_2 {
    final ImagePlayer player;

    ViewTapListener(ImagePlayer imageplayer) {
        player = imageplayer;
    }

    @Override
	public void a(View view, float x, float y) {
        // Any tap on the image toggles the controls. The tap coordinates are ignored.
        player.toggleControls();
    }
}
