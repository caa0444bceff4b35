/*
 * Hands a user's rating of the now-playing item to the player's RatingTask. The item and the
 * rating, truncated to an int, are packed into a PlaybackSlot, and the task runs asynchronously.
 */
package com.selteza.android.mediaplayer;

import android.widget.RatingBar;

import com.selteza.android.logging.Logger;
import com.selteza.android.structure.MediaItem;

class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {
    final Player mPlayer;
    RatingChangeListener(Player player) {
	mPlayer = player;
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating,
	boolean fromUser) {

	if (mPlayer.videoController == null) {
            Logger.logError("onRatingChanged: videoController is null.");
        } else {
            // The interaction time is refreshed for programmatic changes too; only changes made by
            // the user go on to the task.
            mPlayer.updateInteractionTime();
	    if (!fromUser) {
                return;
            }
	    try {
		if (null != mPlayer.videoController) {
		    MediaItem nowPlaying = mPlayer.videoController.nowPlaying();
		    Player.PlaybackSlot rateTarget = mPlayer.new PlaybackSlot();
		    rateTarget.item = nowPlaying;
		    // The float rating is truncated, so 3.5 becomes 3.
		    rateTarget.position = (int) rating;

		    try {
			// The task only starts if the AsyncTask class loads; otherwise the error is logged and
			// the rating is not passed on.
			Class<?> clz = Class.forName("android.os.AsyncTask");
			if (null != clz) { 
			    mPlayer.new RatingTask().execute(new Player.PlaybackSlot[]{rateTarget});
			}
		    } catch (ClassNotFoundException cnf) {
			Logger.logError("Could not find asynctask class");
		    }

		}
	    } catch (NullPointerException e) {
		Logger.logError("Null Pointer Exception in Rating Change", e);
	    }
	}

    }
}
