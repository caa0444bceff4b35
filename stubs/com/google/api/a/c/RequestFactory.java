/*
 * Stand-in (name chosen here; the code never names this type) for the request factory of the
 * obfuscated google-api-java-client build, made by com.google.api.a.c.a.c.a(credential): it is a
 * stand-in, not the real library. get(url) really sends an HTTP GET to the URL it is given (a
 * test points it at a server on loopback), lets the initializer add its headers, and returns the
 * body, or throws p for a status outside 2xx.
 */
package com.google.api.a.c;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RequestFactory {

    private final Initializer initializer;

    public RequestFactory(Initializer initializer) {
        this.initializer = initializer;
    }

    public byte[] get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("GData-Version", "2");
            if (initializer != null) {
                initializer.initialize(connection);
            }
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new p(status, connection.getResponseMessage());
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
