/*
 * Dropbox picture item: each constructor defers to MediaItemDropbox and then sets the media type
 * to PICTURE, replacing the UNKNOWN the cursor constructor assigns.
 */
package com.selteza.android.structure;

import android.database.Cursor;
import android.os.Parcel;

import com.selteza.android.constants.MediaConstants.MediaType;

import org.json.JSONObject;

/**
 * Structure representing one Dropbox Image
 */
public class MediaItemDropboxImage extends MediaItemDropbox {

    public MediaItemDropboxImage(Cursor cursor)
    {
        super(cursor);
        setMediaType(MediaType.PICTURE);
    }
    public MediaItemDropboxImage(String path, String title, String albumName, String date)
    {
        // Parent order is path, title, artist, album, date, folder, so the artist is empty and the
        // folder null.
        super(path,title,"",albumName,date,null);
        setMediaType(MediaType.PICTURE);
        this.album = albumName;
    }
    public MediaItemDropboxImage(Parcel in) {
        super(in);
        setMediaType(MediaType.PICTURE);
    }
    /**
     * Create an item from a persistent JSON representation.
     */
    public MediaItemDropboxImage(JSONObject json_obj) {
        super(json_obj);
        setMediaType(MediaType.PICTURE);
    }
}
