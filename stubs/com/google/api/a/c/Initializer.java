/*
 * Stand-in (name chosen here; the code never names this type) for the request initializer of the
 * obfuscated google-api-java-client build: it is a stand-in, not the real library. The stand-in
 * credentials implement it to put their Authorization header on each request.
 */
package com.google.api.a.c;

import java.io.IOException;
import java.net.HttpURLConnection;

public interface Initializer {
    void initialize(HttpURLConnection connection) throws IOException;
}
