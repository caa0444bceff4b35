/*
 * Stand-in for the google-api-java-client (old GData generation) class
 * com.google.api.client.apache.ApacheHttpTransport: it is a stand-in, not the real library. A
 * low-level transport that really sends each request to whatever URL it is given. It uses
 * java.net.HttpURLConnection, not Apache HttpClient: android-all carries a few old
 * org.apache.http.conn.ssl classes that break HttpClient 4.5's client builder on this class path.
 */
package com.google.api.client.apache;

import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.LowLevelHttpTransport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public final class ApacheHttpTransport extends LowLevelHttpTransport {

    public static final ApacheHttpTransport INSTANCE = new ApacheHttpTransport();

    private ApacheHttpTransport() {
    }

    @Override
    public HttpResponse execute(HttpTransport transport, String method, String url, Map<String, String> headers)
            throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod(method);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] content = null;
            if (in != null) {
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    content = out.toByteArray();
                } finally {
                    in.close();
                }
            }
            return new HttpResponse(transport, status, connection.getResponseMessage(), connection.getContentType(),
                    content);
        } finally {
            connection.disconnect();
        }
    }
}
