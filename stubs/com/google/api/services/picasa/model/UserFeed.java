/*
 * Stand-in for the Picasa Web Albums sample-client model class
 * com.google.api.services.picasa.model.UserFeed (one page of the user's albums): it is a stand-in,
 * not the real library. albums are the feed's entry elements; null when there are none.
 */
package com.google.api.services.picasa.model;

import com.google.api.client.util.Key;

import java.util.List;

public class UserFeed {

    @Key("entry")
    public List<AlbumEntry> albums;
}
