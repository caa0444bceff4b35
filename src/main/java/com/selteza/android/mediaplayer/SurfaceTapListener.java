/*
 * On hover over the surface, refreshes the interaction time and shows the controls if the bottom
 * panel is hidden; it never hides them.
 */
package com.selteza.android.mediaplayer;

import android.view.View;

class SurfaceTapListener implements TappableSurfaceView.TappableHoverListener {
    final Player mPlayer;
    SurfaceTapListener(Player player) {
	mPlayer  = player;
    }
    
    @Override
    public void onHover() {
	mPlayer.updateInteractionTime();
	if (mPlayer.bottomPanel.getVisibility() != View.VISIBLE) {
	    mPlayer.showControls();
	}
    }
}
