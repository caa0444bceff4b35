package com.selteza.android.structure;

import android.database.Cursor;
import android.os.Parcel;

import com.selteza.android.constants.MediaConstants.MediaType;

import org.json.JSONObject;

/**
 * Structure representing one Dropbox 'audio' item.
 */
public class MediaItemDropboxAudio extends MediaItemDropbox {

    /** Create an item from a database cursor row. */
    public MediaItemDropboxAudio(Cursor cursor)
    {
        // This overrides the UNKNOWN type set by the base cursor constructor.
        super(cursor);
        setMediaType(MediaType.AUDIO);
    }
    public MediaItemDropboxAudio(String path, String title, String artist, String  albumName, String parentTitle)
    {
        // The base order is (filePath, title, artist, album, date, folder). The date is empty and
        // parentTitle becomes the folder.
        super(path,title,artist,albumName,"",parentTitle);
        setMediaType(MediaType.AUDIO);
    }

    public MediaItemDropboxAudio(Parcel in) {
        super(in);
        setMediaType(MediaType.AUDIO);
    }
    /**
     * Create an item from a persistent JSON representation.
     */
    public MediaItemDropboxAudio(JSONObject json_obj) {
        super(json_obj);
        setMediaType(MediaType.AUDIO);
    }
}
