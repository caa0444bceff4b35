/*
 * Attributes of a media:content element; the @ prefix maps each field to an XML attribute, and
 * every value is kept as a string.
 */
package com.selteza.android.picasa;

import com.google.api.client.util.Key;

public class Content {

    /** URL. */
    @Key("@url")
    public String url;

    /** Medium. */
    @Key("@medium")
    public String medium;

    /** Width. */
    @Key("@width")
    public String width;

    /** Height. */
    @Key("@height")
    public String height;

    /** MIME type. */
    @Key("@type")
    public String type;
}
