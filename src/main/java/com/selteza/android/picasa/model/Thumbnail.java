package com.selteza.android.picasa.model;

import com.google.api.a.f.v;

/**
 * All three attributes are kept as strings, including width and height.
 */
public class Thumbnail {
    @v(a ="@url")
    public String url;

    @v(a ="@width")
    public String width;

    @v(a ="@height")
    public String height;
}
