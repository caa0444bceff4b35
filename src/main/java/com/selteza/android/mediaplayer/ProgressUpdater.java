/*
 * Runs a player update step while playback is not paused. It hides the controls after more than
 * 5000 ms without interaction, then pushes the current position into the timeline, the local
 * backend, the time label and the video controller, and finally posts the player's
 * hideControlsTask 1000 ms later.
 */
package com.selteza.android.mediaplayer;

import android.os.SystemClock;

import com.selteza.android.logging.Logger;
import com.selteza.android.playbackservice.PlaybackServiceLocalBackend;

import org.jupnp.model.ModelUtil;

class ProgressUpdater implements Runnable {
    final Player mPlayer;
    ProgressUpdater(Player player) {
	mPlayer = player;
    }

    @Override
    public void run() {
	// While paused, this run does nothing and posts nothing further.
	if (mPlayer.paused) {
            return;
        }
	
	// A lastInteractionTime of 0 or less never hides the controls, and finishPending, which stays
	// true during a seek drag, keeps them visible.
	if (!mPlayer.finishPending && mPlayer.lastInteractionTime > 0 &&
	    mPlayer.controlsEnabled &&
	    SystemClock.elapsedRealtime() - mPlayer.lastInteractionTime > 5000) {
	    mPlayer.hideControls();
	}

	if (!mPlayer.transitioning) {
	    try {
		if (mPlayer.currentTimeText != null &&
		    mPlayer.mediaPlayer.isPlaying() == true) {
		    // Only runs while the MediaPlayer reports that it is playing and the time label
		    // exists; errors are logged and the next post still happens.
		    mPlayer.timeline.setProgress(mPlayer.getCurrentPosition());
		    PlaybackServiceLocalBackend.getInstance().setLocalPlaybackPositionAndDuration(
			new Long(mPlayer.getCurrentPosition()), null);
		    mPlayer.currentTimeText.setText(mPlayer.formatMillis(
			mPlayer.getCurrentPosition()));
		    // Positions are in milliseconds; integer division gives whole seconds for
		    // toTimeString, e.g. 125400 ms becomes 125.
		    mPlayer.videoController.setCurrentPosition(
			ModelUtil.toTimeString(
			    mPlayer.getCurrentPosition()/1000));
		    mPlayer.videoController.setDuration(
			ModelUtil.toTimeString(
			    mPlayer.getDuration()/1000));
		}
	    } catch (IllegalStateException e) {
		Logger.logError(
		    "IllegalStateException inside onEverySecond.run", e);
	    } catch (Exception e) {
		Logger.logError("unknown error inside onEverySecond.run", e);
	    }
	}
        
	if (!mPlayer.paused) {
	    //check every second to see if we should hide the controls
	    mPlayer.videoSurface.postDelayed(mPlayer.hideControlsTask, 1000);
	}
    }
}
