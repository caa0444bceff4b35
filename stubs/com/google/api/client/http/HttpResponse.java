/*
 * Stand-in for the google-api-java-client (old GData generation) class
 * com.google.api.client.http.HttpResponse: it is a stand-in, not the real library. The whole
 * response as read; parseAs(type) reads the body with the transport's parser for its content type.
 */
package com.google.api.client.http;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class HttpResponse {

    public final HttpTransport transport;
    public final int statusCode;
    public final String statusMessage;
    public final String contentType;
    private final byte[] content;

    public HttpResponse(HttpTransport transport, int statusCode, String statusMessage, String contentType,
            byte[] content) {
        this.transport = transport;
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.contentType = contentType;
        this.content = content == null ? new byte[0] : content;
    }

    public InputStream getContent() {
        return new ByteArrayInputStream(content);
    }

    public String parseAsString() {
        return new String(content, StandardCharsets.UTF_8);
    }

    public <T> T parseAs(Class<T> dataClass) throws IOException {
        HttpParser parser = transport == null ? null : transport.getParser(contentType);
        if (parser == null) {
            throw new IOException("no parser for content type " + contentType);
        }
        return parser.parse(this, dataClass);
    }
}
