/*
 * Ratings collection whose constructor installs a RatingsBehaviorImpl bound to the PICTURE media
 * type as its retrieval behavior.
 */
package com.selteza.android.database;

import android.content.Context;

import com.selteza.android.constants.Constants;

public class RatingsPicture extends RatingsDatabaseCollection {
	public RatingsPicture(Context context) {
        super(context);
        setRetrieveRatingsBehavior(new RatingsBehaviorImpl(context, Constants.MEDIA_TYPE.PICTURE));
    }

}
