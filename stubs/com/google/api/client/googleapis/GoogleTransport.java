/*
 * Stand-in for the google-api-java-client (old GData generation) class
 * com.google.api.client.googleapis.GoogleTransport: it is a stand-in, not the real library. An
 * HttpTransport that sends the GData headers: GData-Version (setVersionHeader), Authorization
 * "GoogleLogin auth=<token>" (setClientLoginToken) and User-Agent from applicationName.
 */
package com.google.api.client.googleapis;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpTransport;

public class GoogleTransport extends HttpTransport {

    /** Sent as the User-Agent header when not null. */
    public String applicationName;

    public GoogleTransport() {
    }

    public void setVersionHeader(String version) {
        synchronized (defaultHeaders) {
            defaultHeaders.put("GData-Version", version);
        }
    }

    public void setClientLoginToken(String authToken) {
        synchronized (defaultHeaders) {
            defaultHeaders.put("Authorization", "GoogleLogin auth=" + authToken);
        }
    }

    @Override
    public HttpRequest buildGetRequest() {
        HttpRequest request = super.buildGetRequest();
        if (applicationName != null) {
            request.headers.put("User-Agent", applicationName);
        }
        return request;
    }
}
