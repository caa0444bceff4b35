/*
 * Stand-in for the obfuscated google-api-java-client class com.google.api.a.c.p (the HTTP response
 * exception of that build): it is a stand-in, not the real library. b() = HTTP status code,
 * c() = status message. Thrown by the stand-in RequestFactory for any status outside 2xx.
 */
package com.google.api.a.c;

import java.io.IOException;

public class p extends IOException {

    private final int statusCode;
    private final String statusMessage;

    public p(int statusCode, String statusMessage) {
        super(statusCode + (statusMessage == null ? "" : " " + statusMessage));
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public final int b() {
        return statusCode;
    }

    public final String c() {
        return statusMessage;
    }
}
