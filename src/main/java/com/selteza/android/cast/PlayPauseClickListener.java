package com.selteza.android.cast;

import android.view.View;

import com.selteza.android.playbackservice.PlaybackState;

/**
 * we want to allow play/pause to work.
 */
class PlayPauseClickListener implements View.OnClickListener {

	final AviaMediaRouteControllerDialog dialog;

	PlayPauseClickListener(AviaMediaRouteControllerDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * Any state except PLAYING, including null before the first state callback, resumes. The
	 * button is hidden whenever the service is null.
	 */
	@Override
	public void onClick(View v) {

		//See if we're toggling pause or play
		if (dialog.playbackState == PlaybackState.PLAYING) {
			dialog.playbackService.pausePlay();
		} else {
			dialog.playbackService.resumePlay();
		}
	}
}
