/*
 * Photo album editor whose loader, saver, lister and deleter all work on the "ALBUMS" preferences
 * store, keyed by album name.
 */
package com.selteza.android.structure.storage;

import android.content.Context;

public class PhotoAlbumCollection extends PlaylistBase {


    public PhotoAlbumCollection(Context context, String name) {
        super(context);
        String albumKey = "ALBUMS";
        setLoader(new JsonPlaylistLoader(albumKey));
        setSaver(new JsonPlaylistSaver(albumKey));
        setLister(new PhotoAlbumLister(albumKey));
        setDeleter(new PreferencesDeleter(albumKey));
        // Called after the deleter is set. Because no earlier name exists, nothing is removed.
        super.setName(name);
    }


}
