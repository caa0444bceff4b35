/*
 * Stand-in for the Google Play services auth class
 * com.google.android.gms.auth.UserRecoverableAuthException: it is a stand-in, not the real library.
 * A token request the user can fix; getIntent() is the screen that lets them (may be null here).
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {

    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
