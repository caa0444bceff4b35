/*
 * Stand-in for the obfuscated google-api-java-client class com.google.api.a.c.a.c (the
 * java.net-based HTTP transport of that build): it is a stand-in, not the real library.
 * a(initializer) makes a RequestFactory whose requests go through HttpURLConnection.
 */
package com.google.api.a.c.a;

import com.google.api.a.c.Initializer;
import com.google.api.a.c.RequestFactory;

public class c {

    public c() {
    }

    public RequestFactory a(Initializer initializer) {
        return new RequestFactory(initializer);
    }
}
