/*
 * Stand-in for the Google Play services auth class com.google.android.gms.auth.GoogleAuthUtil: it
 * is a stand-in, not the real library. There is no account service and no network here:
 * getToken() refuses (GoogleAuthException) unless a test has set a token for the account with
 * setTokenForTest(). When GooglePlayServicesUtil.availability is not 0 it throws
 * GooglePlayServicesAvailabilityException with that code instead.
 */
package com.google.android.gms.auth;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class GoogleAuthUtil {

    private static final Map<String, String> tokens = new HashMap<String, String>();

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope, Bundle extras)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        int status = GooglePlayServicesUtil.availability;
        if (status != 0) {
            throw new GooglePlayServicesAvailabilityException(status, "Google Play services not available (" + status + ")", null);
        }
        if (accountName == null || accountName.length() == 0) {
            throw new GoogleAuthException("BadUsername");
        }
        String token;
        synchronized (tokens) {
            token = tokens.get(accountName);
        }
        if (token == null) {
            throw new GoogleAuthException("not signed in: no token for " + accountName);
        }
        return token;
    }

    /** Test hook (the app never calls it): the token getToken() returns for accountName; null removes it. */
    public static void setTokenForTest(String accountName, String token) {
        synchronized (tokens) {
            if (token == null) {
                tokens.remove(accountName);
            } else {
                tokens.put(accountName, token);
            }
        }
    }
}
