package com.selteza.android.helpers;

import android.media.ExifInterface;

import com.selteza.android.logging.Logger;

import java.io.IOException;

/**
 * Reads position data from a picture's EXIF block.
 */
public class ExifUtils {

    /**
     * @return {latitude, longitude} in degrees, or null when the file has no GPS position or
     *         cannot be read.
     */
    public static float[] readExifLatLong(String path) {
        if (path == null) {
            return null;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            float[] latLong = new float[2];
            if (exif.getLatLong(latLong)) {
                return latLong;
            }
        } catch (IOException e) {
            Logger.logDebug("No EXIF data in " + path, e);
        }
        return null;
    }
}
