/*
 * Dropbox video item: each constructor defers to MediaItemDropbox and then sets the media type to
 * VIDEO, replacing the UNKNOWN the cursor constructor assigns.
 */
package com.selteza.android.structure;

import android.database.Cursor;
import android.os.Parcel;

import com.selteza.android.constants.MediaConstants.MediaType;

import org.json.JSONObject;

/**
 * Structure representing one Dropbox 'video' item.
 */
public class MediaItemDropboxVideo extends MediaItemDropbox {

    public MediaItemDropboxVideo(Cursor cursor)
    {
        super(cursor);
        setMediaType(MediaType.VIDEO);
    }
    public MediaItemDropboxVideo(String path, String title, String albumName, String date)
    {
        // Parent order is path, title, artist, album, date, folder, so the artist is empty and the
        // folder null.
        super(path,title,"",albumName,date,null);
        setMediaType(MediaType.VIDEO);
        this.album = albumName;
    }
    public MediaItemDropboxVideo(Parcel in) {
        super(in);
        setMediaType(MediaType.VIDEO);
    }
    /**
     * Create an item from a persistent JSON representation.
     */
    public MediaItemDropboxVideo(JSONObject json_obj) {
        super(json_obj);
        setMediaType(MediaType.VIDEO);
    }
}
