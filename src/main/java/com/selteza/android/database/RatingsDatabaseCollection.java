/*
 * Abstract wrapper that forwards listing, insert, remove, update and rating lookups to a pluggable
 * IRatingsBehavior. The constructor sets nothing, so setRetrieveRatingsBehavior must be called
 * before any other method, or those calls throw NullPointerException.
 */
package com.selteza.android.database;

import android.content.Context;

import com.selteza.android.playback.AudioSInterface;
import com.selteza.android.playback.PlaybackManager;
import com.selteza.android.source.MediaStoreQueryWrapper;
import com.selteza.android.structure.MediaItem;
import com.selteza.android.structure.MediaObject;

public abstract class RatingsDatabaseCollection {

	private IRatingsBehavior m_ratings_behavior;
	
	public RatingsDatabaseCollection(Context context) {
	}

	public void retreiveListofRatedItems(int ratings, MediaObject parent,
			Context context, AudioSInterface audio_int, PlaybackManager.PlaybackController contr,
			MediaStoreQueryWrapper msqw) {
		m_ratings_behavior.retreiveRatingsList(ratings, parent, context,
				audio_int, contr, msqw);
	}
	
	/**
	 * Replaces the delegate used by every later call; it can be swapped at any time.
	 */
	public void setRetrieveRatingsBehavior(IRatingsBehavior m_retrieve_ratings_behavior) {
		m_ratings_behavior = m_retrieve_ratings_behavior;
	}
	
	public void insert(MediaItem item, int new_rating) {
		m_ratings_behavior.insert(item, new_rating);
	}

	public void remove(MediaItem item) {
		m_ratings_behavior.remove(item);
	}
	
	public void update(MediaItem item, int new_rating) {
		m_ratings_behavior.update(item, new_rating);
	}

	public int getRating(MediaItem item) {
		return m_ratings_behavior.getRating(item);
	}
}
