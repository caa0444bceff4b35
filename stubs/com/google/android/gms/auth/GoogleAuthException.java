/*
 * Stand-in for the Google Play services auth class com.google.android.gms.auth.GoogleAuthException:
 * it is a stand-in, not the real library. A token request that failed and cannot be recovered by
 * the user.
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

    public GoogleAuthException() {
        super();
    }

    public GoogleAuthException(String message) {
        super(message);
    }
}
