package com.selteza.android.cast2;

import android.content.Context;

import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.b.a_2;

/**
 * The process's cast manager (AviaTheApp.getDlnaManager creates it): the cast companion
 * library's video manager for the app's receiver and its custom channel.
 */
public class CastManager extends VideoCastManager {

    private static CastManager instance = null;

    protected CastManager(Context context, String applicationId, String dataNamespace) {
        super(context, applicationId, dataNamespace);
    }

    /**
     * Makes the one manager. targetActivity is the screen a cast notification opens; none is
     * given here.
     */
    public static synchronized CastManager create(Context context, String applicationId, Class<?> targetActivity,
            String dataNamespace) {
        if (instance == null) {
            instance = new CastManager(context.getApplicationContext(), applicationId, dataNamespace);
        }
        return instance;
    }

    /** The manager made by create; fails while there is none. */
    public static synchronized CastManager getInstance() throws a_2 {
        if (instance == null) {
            throw new a_2();
        }
        return instance;
    }
}
