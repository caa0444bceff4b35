/*
 * Stand-in for the Picasa Web Albums sample-client model class
 * com.google.api.services.picasa.model.PhotoEntry (a photo or video of an album feed): it is a
 * stand-in, not the real library. Read from the entry's gphoto:timestamp (ms since the epoch) and
 * media:group (media:content url/type, media:thumbnail url/width/height). The getters return null
 * when the feed lacks the part they read.
 */
package com.google.api.services.picasa.model;

import com.google.api.client.util.Key;

import java.util.List;

public class PhotoEntry extends Entry {

    @Key("gphoto:timestamp")
    public String timestamp;

    @Key("media:group")
    public MediaGroup mediaGroup;

    /** Time taken or uploaded, as a string of milliseconds since the epoch. */
    public String getDate() {
        return timestamp;
    }

    public String getMimeType() {
        return content() == null ? null : content().type;
    }

    public String getOriginalImageUrl() {
        return content() == null ? null : content().url;
    }

    /** URL of the thumbnail whose URL has the size segment "/s288/". */
    public String getThumbnail288ImageUrl() {
        if (mediaGroup == null || mediaGroup.thumbnails == null) {
            return null;
        }
        for (Thumbnail thumbnail : mediaGroup.thumbnails) {
            if (thumbnail.url != null && thumbnail.url.indexOf("/s288/") != -1) {
                return thumbnail.url;
            }
        }
        return null;
    }

    private Content content() {
        return mediaGroup == null ? null : mediaGroup.content;
    }

    public static class MediaGroup {
        @Key("media:content")
        public Content content;

        @Key("media:thumbnail")
        public List<Thumbnail> thumbnails;
    }

    public static class Content {
        @Key("@url")
        public String url;

        @Key("@type")
        public String type;
    }

    public static class Thumbnail {
        @Key("@url")
        public String url;

        @Key("@width")
        public String width;

        @Key("@height")
        public String height;
    }
}
