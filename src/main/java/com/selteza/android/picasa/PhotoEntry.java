/*
 * Photo or video entry whose getters read the full-size URL, size and MIME type from its media
 * group and pick thumbnails by a size marker in their URLs. Width and height arrive as strings and
 * are parsed again on each call.
 */
package com.selteza.android.picasa;

import com.google.api.client.googleapis.GoogleTransport;
import com.google.api.client.util.Key;

import java.io.IOException;

/**
 * Photo or video feed entry.
 */
public class PhotoEntry extends Entry {

    /** Access level. */
    @Key("gphoto:access")
    public String access;


    /** Contains the media rss groups. */
    @Key("media:group")
    public MediaGroup mediaGroup;


    /** Contains the kind category of the picture. */
    @Key
    public Category category = Category.newKind("photo");


    /**
     * Requires mediaGroup and its mediaContent to have been filled in by parsing.
     */
    public String getOriginalImageUrl() {
        return mediaGroup.mediaContent.url;
    }
    public int getOriginalImageWidth() {
        // Integer.parseInt throws NumberFormatException when the width attribute is absent or not
        // a whole number.
        return Integer.parseInt(mediaGroup.mediaContent.width);
    }
    public int getOriginalImageHeight() {
        return Integer.parseInt(mediaGroup.mediaContent.height);
    }
    public String getMimeType() {
        return mediaGroup.mediaContent.type;
    }

    /**
     * Each thumbnail getter scans the list on its own, so reading a URL, width and height costs
     * three scans.
     */
    public String getThumbnail72ImageUrl() {
        return getThumbnailUrl("/s72/").url;
    }
    public int getThumbnail72ImageWidth() {
        return Integer.parseInt(getThumbnailUrl("/s72/").width);
    }
    public int getThumbnail72ImageHeight() {
        return Integer.parseInt(getThumbnailUrl("/s72/").height);
    }

    public String getThumbnail144ImageUrl() {
        return getThumbnailUrl("/s144/").url;
    }
    public int getThumbnail144ImageWidth() {
        return Integer.parseInt(getThumbnailUrl("/s144/").width);
    }
    public int getThumbnail144ImageHeight() {
        return Integer.parseInt(getThumbnailUrl("/s144/").height);
    }

    /**
     * This size is matched by "/s160-c/", so a thumbnail whose URL contains only "/s160/" will not
     * be found.
     */
    public String getThumbnail160ImageUrl() {
        return getThumbnailUrl("/s160-c/").url;
    }
    public int getThumbnail160ImageWidth() {
        return Integer.parseInt(getThumbnailUrl("/s160-c/").width);
    }
    public int getThumbnail160ImageHeight() {
        return Integer.parseInt(getThumbnailUrl("/s160-c/").height);
    }

    public String getThumbnail288ImageUrl() {
        return getThumbnailUrl("/s288/").url;
    }
    public int getThumbnail288ImageWidth() {
        return Integer.parseInt(getThumbnailUrl("/s288/").width);
    }
    public int getThumbnail288ImageHeight() {
        return Integer.parseInt(getThumbnailUrl("/s288/").height);
    }

    /**
     * Returns the first thumbnail whose URL contains the marker, for example ".../s144/x.jpg" for
     * "/s144/", or null when none does. Callers read fields from the result directly, so every
     * size they ask for must be in the feed.
     */
    private Thumbnail getThumbnailUrl(String urlSubText) {
        for (Thumbnail iThumb: mediaGroup.thumbnails) {
            if (iThumb.url.indexOf(urlSubText) != -1) return iThumb;
        }
        return null;
    }


    @Override
    public PhotoEntry clone() {
        return (PhotoEntry) super.clone();
    }


    public PhotoEntry executePatchRelativeToOriginal(GoogleTransport transport, PhotoEntry original) throws IOException {
        return (PhotoEntry) super.executePatchRelativeToOriginal(transport, original);
    }

    public static PhotoEntry executeInsert(GoogleTransport transport, PhotoEntry entry, String postLink) throws IOException {
        return (PhotoEntry) Entry.executeInsert(transport, entry, postLink);
    }

}
