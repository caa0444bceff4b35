package com.selteza.android.mediaplayer;

import android.view.View;

import com.selteza.android.constants.MediaConstants;
import com.selteza.android.logging.Logger;

class ZoomClickListener implements View.OnClickListener {
    final Player mPlayer;
    ZoomClickListener(Player player) {
	mPlayer = player;
    }

    @Override
    public void onClick(View view) {
	if (mPlayer.videoController == null) {
	    Logger.logError("mZoomListener:onClick: videoController is null.");
	} else {
	    mPlayer.updateInteractionTime();
	    // getNextZoomType is used as an index into ZoomMode.values(); a value outside that range
	    // throws.
	    mPlayer.resizeVideo(
		MediaConstants.ZoomMode.values()[
		    mPlayer.videoController.getNextZoomType()], true);
	}
    }
}
