/*
 * Stand-in for the Google Play services Cast class com.google.android.gms.cast.ApplicationMetadata:
 * the receiver application that a cast session runs. This is a stand-in, not the real library.
 */
package com.google.android.gms.cast;

public class ApplicationMetadata {
    private final String applicationId;
    private final String name;

    public ApplicationMetadata(String applicationId, String name) {
        this.applicationId = applicationId;
        this.name = name;
    }

    @Override
    public String toString() {
        return "ApplicationMetadata{" + applicationId + ", " + name + "}";
    }
}
