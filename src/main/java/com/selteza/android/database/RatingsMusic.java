/*
 * Ratings collection whose constructor installs a RatingsBehaviorImpl bound to the AUDIO media
 * type as its retrieval behavior.
 */
package com.selteza.android.database;

import android.content.Context;

import com.selteza.android.constants.Constants;

public class RatingsMusic extends RatingsDatabaseCollection {
	
	public RatingsMusic(Context context) {
        super(context);
        setRetrieveRatingsBehavior(new RatingsBehaviorImpl(context, Constants.MEDIA_TYPE.AUDIO));
    }
}
