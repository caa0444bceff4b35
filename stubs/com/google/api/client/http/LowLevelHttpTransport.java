/*
 * Stand-in for the google-api-java-client (old GData generation) class
 * com.google.api.client.http.LowLevelHttpTransport: it is a stand-in, not the real library. The
 * part that sends one request over the wire (see apache.ApacheHttpTransport).
 */
package com.google.api.client.http;

import java.io.IOException;
import java.util.Map;

public abstract class LowLevelHttpTransport {

    /** Sends a request with no body and returns the whole response, whatever its status. */
    public abstract HttpResponse execute(HttpTransport transport, String method, String url,
            Map<String, String> headers) throws IOException;
}
