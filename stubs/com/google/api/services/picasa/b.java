/*
 * Stand-in for the obfuscated Picasa Web Albums sample-client class
 * com.google.api.services.picasa.b (the Picasa feed URL): it is a stand-in, not the real library.
 * c(path) is the feed URL: the data root followed by path ("feed/api/user/default" ->
 * ".../data/feed/api/user/default"). The data root is https://picasaweb.google.com/data/ unless a
 * test sets another with setRootUrlForTest (e.g. a server on loopback).
 */
package com.google.api.services.picasa;

public class b {

    private static volatile String rootUrl = "https://picasaweb.google.com/data/";

    private final String url;

    private b(String url) {
        this.url = url;
    }

    public static b c(String relativePath) {
        return new b(rootUrl + relativePath);
    }

    /** Test hook (the app never calls it): the data root later c(path) calls build on. */
    public static void setRootUrlForTest(String root) {
        rootUrl = root;
    }

    @Override
    public String toString() {
        return url;
    }
}
