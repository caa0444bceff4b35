/*
 * Photo feed whose entry elements are mapped to PhotoEntry objects.
 */
package com.selteza.android.picasa;

import com.google.api.client.googleapis.GoogleTransport;
import com.google.api.client.util.Key;

import java.io.IOException;
import java.util.List;

/**
 * Photo feed.
 */
public class PhotoFeed extends Feed {

    /** Entries in this feed. */
    @Key("entry")
    public List<PhotoEntry> photos;

    // static methods

    public static PhotoFeed executeGet(GoogleTransport transport, PicasaUrl url) throws IOException {
        // The passed URL is modified in place, so this request, and any later one using the same
        // object, asks for photos of all access levels.
        url.kinds = "photo";
        url.access = "all";
        return (PhotoFeed) Feed.executeGet(transport, url, PhotoFeed.class);
    }

}
