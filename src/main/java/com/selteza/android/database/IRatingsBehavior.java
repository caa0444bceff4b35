package com.selteza.android.database;

import android.content.Context;

import com.selteza.android.playback.AudioSInterface;
import com.selteza.android.playback.PlaybackManager;
import com.selteza.android.source.MediaStoreQueryWrapper;
import com.selteza.android.structure.MediaItem;
import com.selteza.android.structure.MediaObject;

public interface IRatingsBehavior {

	/**
	 * @param ratings
	 *            The current user-specified rating for which we will get back
	 *            items.
	 * 
	 *            ----Note---- The getter call gets anything GREATER THAN OR
	 *            EQUAL TO the rating set by the user.
	 */
	public void retreiveRatingsList(int ratings, MediaObject parent,
			Context context, AudioSInterface audio_int,
			PlaybackManager.PlaybackController controller, MediaStoreQueryWrapper wrapper);

	/**
	 * In RatingsBehaviorImpl, no duplicate check is made, so one file path can get several rows.
	 */
	public void insert(MediaItem item, int new_rating);

	public void remove(MediaItem item);

	/**
	 * In RatingsBehaviorImpl, a rating of zero or less deletes the item's rows instead.
	 */
	public void update(MediaItem item, int new_rating);

	/**
	 * In RatingsBehaviorImpl, returns -1 when the item has no row.
	 */
	public int getRating(MediaItem item);
}
