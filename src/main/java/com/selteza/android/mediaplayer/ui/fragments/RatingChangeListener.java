/*
 * Turns a user's rating change into a PlayItemTask for the current item; rating changes made from
 * code are ignored.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import android.widget.RatingBar;

import com.selteza.android.logging.Logger;
import com.selteza.android.structure.MediaItem;

/**
 * updates the rating
 */
class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {

    final AudioPlaybackFragment audioFragment;

    RatingChangeListener(AudioPlaybackFragment fragment) {
        audioFragment = fragment;
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        if (fromUser) {
            try {
                MediaItem currItem = audioFragment.audioInterface.getCurrentItem();
                AudioPlaybackFragment.QueuedItem nextItem = audioFragment.new QueuedItem();
                nextItem.item = currItem;
                // The index field carries the rating cut to a whole number, so 3.5 stars becomes
                // 3.
                nextItem.index = (int) rating;
                try {
                    // If AsyncTask cannot be loaded, the task is skipped and the failure is only
                    // logged.
                    Class.forName("android.os.AsyncTask");  // ensure device supports async API
                    audioFragment.new PlayItemTask().execute(nextItem);
                } catch (ClassNotFoundException fnf) {
                    Logger.logError("Could not find asynctask class");
                }
            } catch (Exception exc) {
                // Any failure, such as a null audio interface, is logged here rather than thrown.
                Logger.logError(">> Service error in ratings listener");
            }
        }
    }

}
