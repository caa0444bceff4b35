/*
 * Turns a user's touch on the rating bar into a saved rating for the current playlist item. The
 * save runs in an async task that gets an ImageRatingCommand.
 */
package com.selteza.android.mediaplayer;

import android.os.SystemClock;
import android.widget.RatingBar;

import com.selteza.android.logging.Logger;
import com.selteza.android.structure.MediaItem;

class ImagePlayerRatingChangeListener implements RatingBar.OnRatingBarChangeListener {
    final ImagePlayer player;

    ImagePlayerRatingChangeListener(ImagePlayer imageplayer) {
        player = imageplayer;
    }

    @Override
    public void onRatingChanged(RatingBar ratingbar, float rating, boolean fromTouch) {
        // Every change, touch or not, restarts the auto-hide countdown.
        player.lastTouchTime = SystemClock.elapsedRealtime();
        // Changes that do not come from touch are never saved.
        if (fromTouch) {
            MediaItem mediaitem = player.playlist.getCurrentItem();
            ImagePlayer.ImageRatingCommand imageratingcommand = player.new ImageRatingCommand();
            imageratingcommand.item = mediaitem;
            // The float is truncated, so a 3.5-star rating is saved as 3.
            imageratingcommand.rating = (int) rating;
            try {
                // If the AsyncTask class cannot be loaded, the save is skipped and only a log line
                // is written.
                Class.forName("android.os.AsyncTask");
                player.new RatingSaveTask().execute(new ImagePlayer.ImageRatingCommand[] {
                    imageratingcommand
                });
            } catch (ClassNotFoundException classnotfoundexception) {
                Logger.logInfo("Could not find asynctask class");
            }
        }
    }
}
