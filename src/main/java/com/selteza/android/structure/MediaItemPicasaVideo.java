/*
 * Holds one video item for a Picasa-style source and stores its name, paths, identifier, uuid and
 * index value through the MediaItemPicasa setters. Album and artist are each kept twice: in album
 * and artist, which the getters return, and in albumName and artistName. The JSON and cursor
 * constructors fill both copies, while setAlbum and setArtist change only the first. Each
 * constructor passes or sets the VIDEO media type.
 */
package com.selteza.android.structure;

import android.database.Cursor;
import android.os.Parcel;
import android.os.ParcelUuid;

import com.selteza.android.logging.Logger;
import com.selteza.android.constants.MediaConstants.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaItemPicasaVideo extends MediaItemPicasa {

    private String identifier = null;
    private String title = null;
    private String duration = null;
    private String artist = null;
    private String album = null;
    private String description = null;
    private String genre = null;
    private boolean flagged = false;
    private String mimeType = null;
    private String mediaType = null;
    private String codec = null;
    private String url = null;
    private double latitude = 0;
    private double longitude = 0;
    private String date = null;
    private int rating = -1;
    private String thumbnail = null;
    private String summary = null;
    private int orientation = -1;

    private String ratingsKey = "VIDEO_RATINGS";
    String albumName = null;
    String artistName = null;

    public MediaItemPicasaVideo() {
        // Delegates to the name constructor with an empty name, so the display name is an empty
        // string, not null.
        this("");
    }

    public MediaItemPicasaVideo(String name) {
        setMediaType(MediaType.VIDEO);
        setDisplayName(name);
    }


    public MediaItemPicasaVideo(Parcel in) {
        // The base class reads the stored fields from the parcel and receives VIDEO directly.
        readFromParcel(MediaType.VIDEO, in);
    }

    /**
     * Keys that are missing or JSON null store null, or 0 for ratings. Any JSONException is logged
     * and ends parsing at that key, so fields read before it keep their values and later ones keep
     * their defaults.
     */
    public MediaItemPicasaVideo(JSONObject obj) {
        super();
        setMediaType(MediaType.VIDEO);

        try {
            if (obj.isNull("displayname")) {
                setDisplayName(null);
            } else {
                setDisplayName(obj.getString("displayname"));
            }
            // A null or missing album clears only albumName. album keeps its initial null, so
            // getAlbum still returns null.
            if (obj.isNull("album")) {
                albumName = null;
            } else {
                // The chained assignment stores the same string in album and albumName, and the
                // artist branch below does the same for artist and artistName.
                album = albumName = obj.getString("album");
            }
            if (obj.isNull("artist")) {
                artistName = null;
            } else {
                artist = artistName = obj.getString("artist");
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
            if (obj.isNull("ratings")) {
                setIndexValue(0);
            } else {
                // getInt also accepts a numeric string, so "4" gives an index value of 4. Text
                // that is not a number throws and is logged.
                setIndexValue(obj.getInt("ratings"));
            }
        } catch (JSONException je) {
            Logger.logError("JSON Execption + ", je);
        }
    }

    /**
     * All columns are required: getColumnIndexOrThrow throws IllegalArgumentException for any
     * missing column. An invalid uuid string makes ParcelUuid.fromString throw.
     */
    public MediaItemPicasaVideo(Cursor c) {
        super();

        setDisplayName(c.getString(c.getColumnIndexOrThrow("display_name")));
        // Both album copies get the row's value, keeping them in step with what the JSON
        // constructor does.
        album = albumName = c.getString(c.getColumnIndexOrThrow("album"));
        artist = artistName = c.getString(c.getColumnIndexOrThrow("artist"));
        duration = c.getString(c.getColumnIndexOrThrow("formatted_duration"));
        setFilePath(c.getString(c.getColumnIndexOrThrow("file_path")));
        setThumbnailPath(c.getString(c.getColumnIndexOrThrow("thumbnail")));
        setIdString(c.getString(c.getColumnIndexOrThrow("identifier_string")));
        setUuid(ParcelUuid.fromString(c.getString(c.getColumnIndexOrThrow("uuid"))));
        setIndexValue(c.getInt(c.getColumnIndexOrThrow("rating")));
        setMediaType(MediaType.VIDEO);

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
