/*
 * Stand-in for the obfuscated google-api-java-client class com.google.api.a.b.b.a.b.a.d (the IO
 * exception that wraps a user-recoverable token failure): it is a stand-in, not the real library.
 * Thrown by the stand-in credential a_2 when its getToken() fails with a
 * UserRecoverableAuthException.
 */
package com.google.api.a.b.b.a.b.a;

import com.google.android.gms.auth.UserRecoverableAuthException;

public class d extends b {

    public d(UserRecoverableAuthException cause) {
        super(cause);
    }
}
