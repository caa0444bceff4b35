/*
 * Album entry of a Picasa feed, mapped by the @Key annotations onto gphoto XML elements, with new
 * instances defaulting to access "all" and an album kind category. clone and both execute methods
 * delegate to Entry and only narrow the return type to AlbumEntry.
 */
package com.selteza.android.picasa;

import com.google.api.client.googleapis.GoogleTransport;
import com.google.api.client.util.Key;

import java.io.IOException;

/**
 * Album feed entry.
 */
public class AlbumEntry extends Entry {

    /** Access level. Defaults to {@code "all"}. */
    @Key("gphoto:access")
    public String access = "all";

    /** Contains the kind category of the album. */
    @Key
    public Category category = Category.newKind("album");

    /** Album ID. */
    @Key("gphoto:id")
    public String albumid;


    @Override
    public AlbumEntry clone() {
        return (AlbumEntry) super.clone();
    }


    public AlbumEntry executePatchRelativeToOriginal(GoogleTransport transport, AlbumEntry original) throws IOException {
        return (AlbumEntry) super.executePatchRelativeToOriginal(transport, original);
    }

    public static AlbumEntry executeInsert(GoogleTransport transport, AlbumEntry entry, String postLink) throws IOException {
        return (AlbumEntry) Entry.executeInsert(transport, entry, postLink);
    }

}
