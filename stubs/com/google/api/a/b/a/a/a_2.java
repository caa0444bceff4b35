/*
 * Stand-in for the obfuscated google-api-java-client class com.google.api.a.b.a.a.a_2 (the plain
 * OAuth2 credential of that build) and its builder a_3: it is a stand-in, not the real library.
 * new a_3().b(transport).a() builds one; c(token) sets the access token, which it sends as
 * "Authorization: Bearer <token>" when used as a request initializer (none when empty).
 */
package com.google.api.a.b.a.a;

import com.google.api.a.c.Initializer;
import com.google.api.a.c.a.c;

import java.net.HttpURLConnection;

public class a_2 implements Initializer {

    private volatile String accessToken;

    a_2() {
    }

    public a_2 c(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    @Override
    public void initialize(HttpURLConnection connection) {
        String token = accessToken;
        if (token != null && token.length() > 0) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
    }

    /** Builder. b(transport) is accepted for the caller's sake; requests go through the transport's factory. */
    public static class a_3 {

        public a_3() {
        }

        public a_3 b(c transport) {
            return this;
        }

        public a_2 a() {
            return new a_2();
        }
    }
}
