/*
 * Attributes of one media:thumbnail element; width and height stay strings until PhotoEntry parses
 * them.
 */
package com.selteza.android.picasa;

import com.google.api.client.util.Key;

public class Thumbnail {

    /** URL. */
    @Key("@url")
    public String url;

    /** Height. */
    @Key("@height")
    public String height;

    /** Width. */
    @Key("@width")
    public String width;

}
