/*
 * Media RSS group of a photo: one full-size content element plus its thumbnail list.
 */
package com.selteza.android.picasa;

import com.google.api.client.util.Key;

import java.util.List;

public class MediaGroup {
    /** Contains the content. */
    @Key("media:content")
    public Content mediaContent;

    @Key("media:thumbnail")
    public List<Thumbnail> thumbnails;
}
