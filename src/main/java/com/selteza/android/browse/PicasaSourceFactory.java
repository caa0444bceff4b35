package com.selteza.android.browse;

import android.content.Context;

import com.selteza.android.constants.MediaConstants;

/**
 * Factory for creating media loaders based on authentication mode.
 *
 */
public class PicasaSourceFactory {

    /**
     * Creates the media source for the given authentication mode.
     *
     * @param context Context
     * @param authMode PicasaAuthMode
     * @return MediaLoader
     */
    public MediaLoader createSource(Context context, MediaConstants.PicasaAuthMode authMode) {
        // Only AUTH_MANAGER selects PicasaSource; every other mode gets PicasaMediaSource. A null
        // authMode throws NullPointerException here.
        if (authMode.equals(MediaConstants.PicasaAuthMode.AUTH_MANAGER)) {
            return new PicasaSource(context);
        } else {
            return new PicasaMediaSource(context);
        }
    }

}
