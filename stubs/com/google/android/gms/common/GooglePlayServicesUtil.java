/*
 * Stand-in for the Google Play services class com.google.android.gms.common.GooglePlayServicesUtil:
 * it is a stand-in, not the real library. Play services availability is the static field
 * availability (0 = available, the default; a test may set another status code, which the
 * stand-in GoogleAuthUtil then reports). getErrorDialog gives a plain dialog naming the code.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public final class GooglePlayServicesUtil {

    /** Availability status: 0 = available; any other value is an error code. Set by tests. */
    public static volatile int availability = 0;

    private GooglePlayServicesUtil() {
    }

    /** Null for status 0, otherwise a dialog with an OK button that tells the code. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        if (errorCode == 0 || activity == null) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are not available (error " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
