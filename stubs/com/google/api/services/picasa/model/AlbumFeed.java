/*
 * Stand-in for the Picasa Web Albums sample-client model class
 * com.google.api.services.picasa.model.AlbumFeed (one page of an album's photos and videos): it is
 * a stand-in, not the real library. photos are the feed's entry elements; null when there are none.
 */
package com.google.api.services.picasa.model;

import com.google.api.client.util.Key;

import java.util.List;

public class AlbumFeed {

    @Key("entry")
    public List<PhotoEntry> photos;
}
