/*
 * Stand-in for the google-api-java-client (old GData generation) class
 * com.google.api.client.http.HttpRequest: it is a stand-in, not the real library. Set url (and
 * headers), then execute() sends it through the transport's low-level transport; a status outside
 * 2xx throws HttpResponseException.
 */
package com.google.api.client.http;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public final class HttpRequest {

    public final HttpTransport transport;
    public final String method;
    public final Map<String, String> headers = new LinkedHashMap<String, String>();
    public GenericUrl url;

    HttpRequest(HttpTransport transport, String method) {
        this.transport = transport;
        this.method = method;
    }

    public HttpResponse execute() throws IOException {
        if (url == null) {
            throw new IllegalArgumentException("no url set");
        }
        HttpResponse response = HttpTransport.getLowLevelHttpTransport()
                .execute(transport, method, url.build(), headers);
        if (response.statusCode < 200 || response.statusCode >= 300) {
            throw new HttpResponseException(response);
        }
        return response;
    }
}
