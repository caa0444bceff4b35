/*
 * Stand-in for the Picasa Web Albums sample-client model class
 * com.google.api.services.picasa.model.AlbumEntry (an album of the user feed): it is a stand-in,
 * not the real library. albumid is the entry's gphoto:id.
 */
package com.google.api.services.picasa.model;

import com.google.api.client.util.Key;

public class AlbumEntry extends Entry {

    @Key("gphoto:id")
    public String albumid;
}
