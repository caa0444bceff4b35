/*
 * Stand-in for the Google Play services Cast class com.google.android.gms.cast.CastMediaControlIntent:
 * the media route control category under which cast routes for a receiver application are published.
 * This is a stand-in, not the real library.
 */
package com.google.android.gms.cast;

public final class CastMediaControlIntent {
    private static final String CATEGORY_CAST = "com.google.android.gms.cast.CATEGORY_CAST";

    private CastMediaControlIntent() {
    }

    public static String categoryForCast(String applicationId) {
        if (applicationId == null) {
            throw new IllegalArgumentException("applicationId cannot be null");
        }
        return CATEGORY_CAST + "/" + applicationId;
    }
}
