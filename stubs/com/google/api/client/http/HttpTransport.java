/*
 * Stand-in for the google-api-java-client (old GData generation) class
 * com.google.api.client.http.HttpTransport: it is a stand-in, not the real library. Holds the
 * default headers and response parsers of its requests; the wire work is done by the low-level
 * transport set with setLowLevelHttpTransport (ApacheHttpTransport.INSTANCE when none is set).
 * buildGetRequest() gives a GET request whose url the caller sets before execute().
 */
package com.google.api.client.http;

import com.google.api.client.apache.ApacheHttpTransport;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HttpTransport {

    private static volatile LowLevelHttpTransport lowLevelHttpTransport;

    /** Headers sent with every request of this transport. */
    public final Map<String, String> defaultHeaders = new LinkedHashMap<String, String>();

    private final List<HttpParser> parsers = new ArrayList<HttpParser>();

    public HttpTransport() {
    }

    public static void setLowLevelHttpTransport(LowLevelHttpTransport transport) {
        lowLevelHttpTransport = transport;
    }

    static LowLevelHttpTransport getLowLevelHttpTransport() {
        LowLevelHttpTransport transport = lowLevelHttpTransport;
        return transport != null ? transport : ApacheHttpTransport.INSTANCE;
    }

    public void addParser(HttpParser parser) {
        synchronized (parsers) {
            parsers.add(parser);
        }
    }

    /** The parser for contentType ("type/subtype; params"); the first one added when none matches. */
    public HttpParser getParser(String contentType) {
        synchronized (parsers) {
            String type = contentType == null ? "" : contentType.split(";")[0].trim();
            for (HttpParser parser : parsers) {
                if (type.equalsIgnoreCase(parser.getContentType())) {
                    return parser;
                }
            }
            return parsers.isEmpty() ? null : parsers.get(0);
        }
    }

    public HttpRequest buildGetRequest() {
        HttpRequest request = new HttpRequest(this, "GET");
        synchronized (defaultHeaders) {
            request.headers.putAll(defaultHeaders);
        }
        return request;
    }
}
