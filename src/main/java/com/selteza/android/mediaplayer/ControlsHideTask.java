package com.selteza.android.mediaplayer;

import android.os.SystemClock;

class ControlsHideTask implements Runnable {

	final ImagePlayerLite player;
	ControlsHideTask(ImagePlayerLite player) {
		this.player = player;
	}

	@Override
	public void run() {
		// Hide the controls after 5 seconds without interaction; keep polling every second unless paused
		if (player.lastInteractionTime > 0 && SystemClock.elapsedRealtime() - player.lastInteractionTime > 5000L) {
			player.resetIdleTimer(false);
		}
		// While paused, this poll is not rescheduled, so auto-hide stops until the runnable is
		// posted again.
		if (!player.paused) {
			player.pager.postDelayed(this.player.hideControlsRunnable, 1000);
		}
	}
}
