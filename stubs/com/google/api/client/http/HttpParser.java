/*
 * Stand-in for the google-api-java-client (old GData generation) interface
 * com.google.api.client.http.HttpParser: it is a stand-in, not the real library. A reader of
 * response bodies of one content type, added to a transport with addParser.
 */
package com.google.api.client.http;

import java.io.IOException;

public interface HttpParser {
    String getContentType();

    <T> T parse(HttpResponse response, Class<T> dataClass) throws IOException;
}
