/*
 * Thumbnail entry whose url, width and height come from XML attributes via @Key.
 */
package com.selteza.android.picasa.model;

import com.google.api.client.util.Key;

public class Thumbnail {
    @Key("@url")
    public String url;

    @Key("@width")
    public String width;

    @Key("@height")
    public String height;
}
