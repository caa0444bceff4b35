/*
 * Stand-in for the google-api-java-client (old GData generation) class
 * com.google.api.data.picasa.v2.atom.PicasaWebAlbumsAtom: it is a stand-in, not the real library.
 * NAMESPACE_DICTIONARY maps the aliases Picasa Web Albums feeds use ("" = Atom, gphoto, media,
 * openSearch, gd, app, exif) to their namespace URIs.
 */
package com.google.api.data.picasa.v2.atom;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class PicasaWebAlbumsAtom {

    public static final Map<String, String> NAMESPACE_DICTIONARY;
    static {
        Map<String, String> map = new HashMap<String, String>();
        map.put("", "http://www.w3.org/2005/Atom");
        map.put("gphoto", "http://schemas.google.com/photos/2007");
        map.put("media", "http://search.yahoo.com/mrss/");
        map.put("openSearch", "http://a9.com/-/spec/opensearch/1.1/");
        map.put("gd", "http://schemas.google.com/g/2005");
        map.put("app", "http://www.w3.org/2007/app");
        map.put("exif", "http://schemas.google.com/photos/exif/2007");
        NAMESPACE_DICTIONARY = Collections.unmodifiableMap(map);
    }

    private PicasaWebAlbumsAtom() {
    }
}
