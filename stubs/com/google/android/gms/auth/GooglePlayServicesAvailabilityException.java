/*
 * Stand-in for the Google Play services auth class
 * com.google.android.gms.auth.GooglePlayServicesAvailabilityException: it is a stand-in, not the
 * real library. Thrown by the stand-in GoogleAuthUtil when GooglePlayServicesUtil.availability is
 * not 0; getConnectionStatusCode() is that value.
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {

    private final int connectionStatusCode;

    public GooglePlayServicesAvailabilityException(int connectionStatusCode, String message, Intent intent) {
        super(message, intent);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
