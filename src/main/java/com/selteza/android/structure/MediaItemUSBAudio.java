/*
 * Holds one audio item read from USB or MTP storage, tagged AUDIO. Album, artist, duration, genre,
 * date, track number and album id are kept in this class. Name, paths, identifier, uuid and index
 * value go through the MediaItemUSB and MediaItem setters. Items come from a name, a Parcel, a
 * JSON object or a cursor row. The cursor constructor picks one of two column-name sets from a
 * flag.
 */
package com.selteza.android.structure;

import android.database.Cursor;
import android.os.Parcel;
import android.os.ParcelUuid;

import com.selteza.android.logging.Logger;
import com.selteza.android.constants.MediaConstants.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaItemUSBAudio extends MediaItemUSB {

    private String title = null;
    private String composer = null;
    private String publisher = null;
    private String duration = null;
    private int discNumber = -1;
    private String artist = null;
    private String album = null;
    private String genre = null;
    /**
     * Stays -1 unless a cursor row has an album_id column or setAlbumId is called.
     */
    private int albumId = -1;
    /**
     * Stays -1 until setTrackNumber supplies a value.
     */
    private int trackNumber = -1;
    private int year = -1;
    private boolean hasArtwork = false;
    private boolean isPodcast = false;
    private boolean isCompilation = false;
    private boolean isFavorite = false;
    private boolean isExplicit = false;
    private int bitrate = -1;
    private String date = null;

    private String ratingsKey = "MUSIC_RATINGS";

    public MediaItemUSBAudio() {
        // Delegates with an empty name, so the display name starts as an empty string.
        this("");
    }

    public MediaItemUSBAudio(String name) {
        setMediaType(MediaType.AUDIO);
        setDisplayName(name);
    }

    public MediaItemUSBAudio(Parcel in) {
        readFromParcel(MediaType.AUDIO, in);
    }

    /**
     * Missing or JSON null keys store null, or 0 for ratings. A JSONException is only logged; keys
     * read before it stay set and later ones keep their defaults. For example, a non-numeric
     * "ratings" leaves every other field filled.
     */
    public MediaItemUSBAudio(JSONObject obj) {
        super();
        setMediaType(MediaType.AUDIO);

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
            if (obj.isNull("ratings")) {
                setIndexValue(0);
            } else {
                setIndexValue(obj.getInt("ratings"));
            }
        } catch (JSONException je) {
            Logger.logError("JSON Exception + ", je);
        }
    }

    /**
     * isMtp switches the columns for name, file path and identifier: title, _data and _id when
     * true, and display_name, file_path and identifier_string otherwise. album, artist and
     * formatted_duration are required in both modes. getColumnIndexOrThrow throws
     * IllegalArgumentException if any of them is absent.
     */
    public MediaItemUSBAudio(Cursor c, boolean isMtp) {
        super();

        setDisplayName(c.getString(c.getColumnIndexOrThrow(isMtp ?
                "title" : "display_name")));
        album = c.getString(c.getColumnIndexOrThrow("album"));
        artist = c.getString(c.getColumnIndexOrThrow("artist"));
        duration = c.getString(c.getColumnIndexOrThrow("formatted_duration"));
        setFilePath(c.getString(c.getColumnIndexOrThrow(isMtp ?
                "_data" : "file_path")));
        // Optional columns are tested with getColumnIndex, which returns -1 when a column is
        // absent. A row without thumbnail, album_id, uuid or rating leaves those values at their
        // defaults instead of throwing.
        if (c.getColumnIndex("thumbnail") >= 0) {
            setThumbnailPath(c.getString(c.getColumnIndexOrThrow("thumbnail")));
        }
        // In MTP mode the row's _id text becomes the identifier that notifyListeners returns.
        setIdentifier(c.getString(c.getColumnIndexOrThrow(isMtp ?
                "_id" : "identifier_string")));
        if (c.getColumnIndex("album_id") >= 0) {
            setAlbumId(c.getInt(c.getColumnIndex("album_id")));
        }
        if (c.getColumnIndex("uuid") >= 0) {
            // A present but invalid uuid string still throws from ParcelUuid.fromString.
            setUuid(ParcelUuid.fromString(c.getString(c.getColumnIndexOrThrow("uuid"))));
        }
        if (c.getColumnIndex("rating") >= 0) {
            setIndexValue(c.getInt(c.getColumnIndexOrThrow("rating")));
        }
        setMediaType(MediaType.AUDIO);
    }

    @Override
    public void setTrackNumber(int trackNumber) {
        this.trackNumber = trackNumber;
    }

    @Override
    public String getAlbum() {
        return album;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    @Override
    public void setAlbum(String album) {
        this.album = album;
    }

    @Override
    public int getTrackNumber() {
        return trackNumber;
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

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getGenre() {
        return genre;
    }

    @Override
    public String getDuration() {
        return duration;
    }

    public int getAlbumId() {
        return albumId;
    }

    public String identityKey() {
        return date;
    }
}
