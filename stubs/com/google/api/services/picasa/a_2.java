/*
 * Stand-in for the obfuscated Picasa Web Albums sample-client class
 * com.google.api.services.picasa.a_2 (the client): it is a stand-in, not the real library.
 * a(url, start, max) fetches the album feed at url (its photos and videos) and b(url, start, max)
 * the user feed (the albums), one page each: it really sends the GET, with kind, start-index
 * (1-based) and max-results in the query, through the request factory (which adds the
 * credential's token), and maps the Atom reply onto the model classes' @v fields.
 */
package com.google.api.services.picasa;

import com.google.api.a.c.RequestFactory;
import com.google.api.client.xml.Xml;
import com.google.api.services.picasa.model.AlbumFeed;
import com.google.api.services.picasa.model.UserFeed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class a_2 {

    /** Namespace aliases the model's keys use. */
    static final Map<String, String> NAMESPACES = new HashMap<String, String>();
    static {
        NAMESPACES.put("", "http://www.w3.org/2005/Atom");
        NAMESPACES.put("gphoto", "http://schemas.google.com/photos/2007");
        NAMESPACES.put("media", "http://search.yahoo.com/mrss/");
        NAMESPACES.put("openSearch", "http://a9.com/-/spec/opensearch/1.1/");
        NAMESPACES.put("gd", "http://schemas.google.com/g/2005");
    }

    private final RequestFactory requestFactory;

    public a_2(RequestFactory requestFactory) {
        this.requestFactory = requestFactory;
    }

    public AlbumFeed a(b url, int startIndex, int maxResults) throws IOException {
        return get(url, "photo", startIndex, maxResults, AlbumFeed.class);
    }

    public UserFeed b(b url, int startIndex, int maxResults) throws IOException {
        return get(url, "album", startIndex, maxResults, UserFeed.class);
    }

    private <T> T get(b url, String kind, int startIndex, int maxResults, Class<T> type) throws IOException {
        String base = url.toString();
        String query = "kind=" + kind + "&start-index=" + startIndex + "&max-results=" + maxResults;
        byte[] body = requestFactory.get(base + (base.indexOf('?') < 0 ? "?" : "&") + query);
        return Xml.parse(new ByteArrayInputStream(body), type, NAMESPACES);
    }
}
