/*
 * Stand-in for the Picasa Web Albums sample-client model class
 * com.google.api.services.picasa.model.Entry (an Atom entry): it is a stand-in, not the real
 * library. Filled by the stand-in client from the entry's title element.
 */
package com.google.api.services.picasa.model;

import com.google.api.client.util.Key;

public class Entry {

    @Key("title")
    public String title;

    public String getTitle() {
        return title;
    }
}
