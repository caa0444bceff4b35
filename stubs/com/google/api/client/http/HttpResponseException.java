/*
 * Stand-in for the google-api-java-client (old GData generation) class
 * com.google.api.client.http.HttpResponseException: it is a stand-in, not the real library.
 * Thrown by HttpRequest.execute() for a status outside 2xx; response holds the status and body.
 */
package com.google.api.client.http;

import java.io.IOException;

public class HttpResponseException extends IOException {

    public final HttpResponse response;

    public HttpResponseException(HttpResponse response) {
        super(response.statusCode + (response.statusMessage == null ? "" : " " + response.statusMessage));
        this.response = response;
    }
}
