/*
 * Holds one picture item and keeps its album, artist and duration strings in this class. Its name,
 * paths, identifier, uuid and index value are stored through the MediaItemPicasa setters. An item
 * can be built empty, from a name, from a Parcel, from a JSON object or from a database cursor
 * row, and each constructor passes or sets the PICTURE media type. The getters and setters here
 * only read and write the three local strings.
 */
package com.selteza.android.structure;

import android.database.Cursor;
import android.os.Parcel;
import android.os.ParcelUuid;

import com.selteza.android.logging.Logger;
import com.selteza.android.constants.MediaConstants.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaItemPicasaImage extends MediaItemPicasa {

    private String identifier = null;

    private String length = null;
    private String title = null;
    private String description = null;
    private boolean flagged = false;

    private double latitude = 0;
    private double longitude = 0;

    private String date = null;
    private int rating = 0;
    private int orientation = 0;

    private String mimeType = null;
    private String thumbnailUrl = null;

    String album = null;
    String artist = null;
    String duration = null;

    private String ratingsKey = "PICTURE_RATINGS";

    public MediaItemPicasaImage() {
        // Delegates to the name constructor with an empty name, so the display name starts as an
        // empty string rather than null.
        this("");
    }

    public MediaItemPicasaImage(String name) {
        setMediaType(MediaType.PICTURE);
        setDisplayName(name);
    }

    public MediaItemPicasaImage(Parcel in) {
        // The base class reads the stored fields from the parcel, and the PICTURE type is handed
        // to it rather than set afterward.
        readFromParcel(MediaType.PICTURE, in);
    }

    /**
     * Each key is read only when it is present and not JSON null. A missing or null key stores
     * null, or 0 for ratings. A JSONException thrown by any getter stops reading at that key and
     * is only logged. Keys read before it stay set and later fields keep their defaults. For
     * example, with "ratings":"abc" the name, album, artist, duration and paths are kept, but the
     * index value is not written.
     */
    public MediaItemPicasaImage(JSONObject obj) {
        super();
        setMediaType(MediaType.PICTURE);

        try {
            if (obj.isNull("displayname")) {
                setDisplayName(null);
            } else {
                setDisplayName(obj.getString("displayname"));
            }
            if (obj.isNull("album")) {
                album = null;
            } else {
                album = obj.getString("album");
            }
            if (obj.isNull("artist")) {
                artist = null;
            } else {
                artist = obj.getString("artist");
            }
            if (obj.isNull("duration")) {
                duration = null;
            } else {
                duration = obj.getString("duration");
            }
            if (obj.isNull("filepath")) {
                setFilePath(null);
            } else {
                setFilePath(obj.getString("filepath"));
            }
            if (obj.isNull("thumbnail")) {
                setThumbnailPath(null);
            } else {
                setThumbnailPath(obj.getString("thumbnail"));
            }
            // The ratings value becomes the base index value. getInt accepts a number or a numeric
            // string, so 3 and "3" both give 3.
            if (obj.isNull("ratings")) {
                setIndexValue(0);
            } else {
                setIndexValue(obj.getInt("ratings"));
            }
        } catch (JSONException je) {
            Logger.logError("JSON Exception", je);
        }
    }

    /**
     * Every column here is required. getColumnIndexOrThrow throws IllegalArgumentException when a
     * column is missing. ParcelUuid.fromString throws when the uuid text is not a valid UUID, so a
     * bad row fails the whole construction.
     */
    public MediaItemPicasaImage(Cursor c) {
        super();

        setDisplayName(c.getString(c.getColumnIndexOrThrow("display_name")));
        album = c.getString(c.getColumnIndexOrThrow("album"));
        artist = c.getString(c.getColumnIndexOrThrow("artist"));
        duration = c.getString(c.getColumnIndexOrThrow("formatted_duration"));
        setFilePath(c.getString(c.getColumnIndexOrThrow("file_path")));
        setThumbnailPath(c.getString(c.getColumnIndexOrThrow("thumbnail")));
        // The identifier_string column goes to the base id string and uuid to the base uuid, which
        // are separate identity values.
        setIdString(c.getString(c.getColumnIndexOrThrow("identifier_string")));
        setUuid(ParcelUuid.fromString(c.getString(c.getColumnIndexOrThrow("uuid"))));
        setIndexValue(c.getInt(c.getColumnIndexOrThrow("rating")));
        setMediaType(MediaType.PICTURE);

    }

    @Override
    public String getAlbum() {
        return album;
    }

    @Override
    public void setAlbum(String album) {
        this.album = album;
    }

    @Override
    public void setArtist(String artist) {
        this.artist = artist;
    }

    @Override
    public void setDuration(String duration) {
        this.duration = duration;
    }

    @Override
    public String getArtist() {
        return artist;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public String getDuration() {
        return duration;
    }


    @Override
    public String getDescription() {
        return date;
    }

}
