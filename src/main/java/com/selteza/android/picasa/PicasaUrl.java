package com.selteza.android.picasa;

import com.google.api.client.googleapis.GoogleUrl;
import com.google.api.client.util.Key;

/**
 * Picasa GData URL. It's a strongly typed URL as defined in {@link GoogleUrl}.
 * <p>
 * To create an instance from a full URL, use {@link #PicasaUrl(String)}.
 * <p>
 * To create an instance from a path relative to the Picasa data root, use
 * {@link #fromRelativePath(String)}.
 */
public class PicasaUrl extends GoogleUrl {

    /** Types of resources to be returned. */
    @Key
    public String kinds;

    /**
     * Not set by any code here; it stays unset unless the caller assigns it.
     */
    @Key
    public String thumbsize;

    /** Access level. */
    @Key
    public String access;

    /**
     * encodedUrl must already be encoded; GoogleUrl parses it.
     */
    public PicasaUrl(String encodedUrl) {
        super(encodedUrl);
    }

    /**
     * relativePath is appended to the data root's path with no separator added, so
     * "feed/api/user/default" gives "/data/feed/api/user/default", and a leading slash would give
     * a double slash.
     */
    public static PicasaUrl fromRelativePath(String relativePath) {
        PicasaUrl result = new PicasaUrl("https://picasaweb.google.com/data/");
        result.path += relativePath;
        return result;
    }

}
