package com.selteza.android.helpers;

import android.net.Uri;

/**
 * Turns the URIs and paths the app passes around into file system paths.
 */
public class UriPathUtils {

    /**
     * "file:///sdcard/My%20Song.mp3" gives "/sdcard/My Song.mp3"; a plain path is returned as it
     * is. Other schemes (content:, http:) and null give null.
     */
    public static String toFilePath(String uriOrPath) {
        if (uriOrPath == null) {
            return null;
        }
        Uri uri = Uri.parse(uriOrPath);
        String scheme = uri.getScheme();
        if (scheme == null) {
            return uriOrPath;
        }
        if ("file".equalsIgnoreCase(scheme)) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * "/sdcard/DCIM/photo.jpg" gives "photo.jpg"; text without a slash is returned as it is.
     */
    public static String lastPathSegment(String path) {
        if (path == null) {
            return null;
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
