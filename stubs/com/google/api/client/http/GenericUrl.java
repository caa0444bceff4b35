/*
 * Stand-in for the google-api-java-client (old GData generation) class
 * com.google.api.client.http.GenericUrl: it is a stand-in, not the real library. Parses an encoded
 * URL into scheme, host, port, path and query; build() writes it back, adding each non-null @Key
 * field of the subclass as a query parameter (name from the annotation, else the field name).
 */
package com.google.api.client.http;

import com.google.api.client.util.Key;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

public class GenericUrl {

    public String scheme;
    public String host;
    public int port = -1;
    /** Encoded path, e.g. "/data/feed". */
    public String path;
    /** Encoded query of the URL as given (without '?'), or null. */
    public String query;

    public GenericUrl(String encodedUrl) {
        try {
            URI uri = new URI(encodedUrl);
            scheme = uri.getScheme();
            host = uri.getHost();
            port = uri.getPort();
            path = uri.getRawPath() == null ? "" : uri.getRawPath();
            query = uri.getRawQuery();
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String build() {
        StringBuilder sb = new StringBuilder();
        sb.append(scheme).append("://").append(host);
        if (port != -1) {
            sb.append(':').append(port);
        }
        sb.append(path);
        StringBuilder q = new StringBuilder(query == null ? "" : query);
        for (Class<?> c = getClass(); c != null && c != GenericUrl.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Key key = field.getAnnotation(Key.class);
                if (key == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                Object value;
                try {
                    field.setAccessible(true);
                    value = field.get(this);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                if (value == null) {
                    continue;
                }
                String name = "##default".equals(key.value()) ? field.getName() : key.value();
                if (q.length() > 0) {
                    q.append('&');
                }
                q.append(encode(name)).append('=').append(encode(value.toString()));
            }
        }
        if (q.length() > 0) {
            sb.append('?').append(q);
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return build();
    }
}
