/*
 * Stand-in for the google-api-java-client (old GData generation) class
 * com.google.api.client.googleapis.GoogleUrl: it is a stand-in, not the real library. A
 * GenericUrl for Google data APIs; subclasses add their query parameters as @Key fields.
 */
package com.google.api.client.googleapis;

import com.google.api.client.http.GenericUrl;

public class GoogleUrl extends GenericUrl {

    public GoogleUrl(String encodedUrl) {
        super(encodedUrl);
    }
}
