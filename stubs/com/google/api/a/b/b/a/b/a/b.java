/*
 * Stand-in for the obfuscated google-api-java-client class com.google.api.a.b.b.a.b.a.b (the IO
 * exception that wraps a failed Play services token request): it is a stand-in, not the real
 * library. Thrown by the stand-in credential a_2 when its getToken() fails with a
 * GoogleAuthException.
 */
package com.google.api.a.b.b.a.b.a;

import com.google.android.gms.auth.GoogleAuthException;

import java.io.IOException;

public class b extends IOException {

    public b(GoogleAuthException cause) {
        super(cause.getMessage(), cause);
    }
}
