/*
 * Holds one video item read from USB or MTP storage, tagged VIDEO, built from a name, a Parcel, a
 * JSON object or a cursor row. Album and artist also have second copies in albumName and
 * artistName. Only the JSON constructor fills those copies, and the getters never read them. A
 * date set from the cursor or through setDate is what getDateTaken returns.
 */
package com.selteza.android.structure;

import android.database.Cursor;
import android.os.Parcel;
import android.os.ParcelUuid;

import com.selteza.android.logging.Logger;
import com.selteza.android.constants.MediaConstants.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaItemUSBVideo extends MediaItemUSB {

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

    public MediaItemUSBVideo() {
        // Delegates with an empty name, so the display name starts as an empty string.
        this("");
    }

    public MediaItemUSBVideo(String name) {
        setMediaType(MediaType.VIDEO);
        setDisplayName(name);
    }


    public MediaItemUSBVideo(Parcel in) {
        readFromParcel(MediaType.VIDEO, in);
    }

    /**
     * Missing or JSON null keys store null, or 0 for ratings. A JSONException is logged and stops
     * parsing at that key, so later fields keep their defaults.
     */
    public MediaItemUSBVideo(JSONObject obj) {
        super();
        setMediaType(MediaType.VIDEO);

        try {
            if (obj.isNull("displayname")) {
                setDisplayName(null);
            } else {
                setDisplayName(obj.getString("displayname"));
            }
            // A null album clears only albumName, while album stays at its initial null. A present
            // value fills both copies.
            if (obj.isNull("album")) {
                albumName = null;
            } else {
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
                setIndexValue(obj.getInt("ratings"));
            }
        } catch (JSONException je) {
            Logger.logError("JSON Exception + ", je);
        }
    }

    /**
     * isMtp switches only the name and path columns here, title and _data versus display_name and
     * file_path. album, artist and formatted_duration are required and throw
     * IllegalArgumentException if absent. thumbnail, identifier_string, uuid, rating and date are
     * read only when getColumnIndex finds them.
     */
    public MediaItemUSBVideo(Cursor c, boolean isMtp) {
        super();

        setDisplayName(c.getString(c.getColumnIndexOrThrow(isMtp ?
                "title" : "display_name")));
        album = c.getString(c.getColumnIndexOrThrow("album"));
        artist = c.getString(c.getColumnIndexOrThrow("artist"));
        duration = c.getString(c.getColumnIndexOrThrow("formatted_duration"));
        setFilePath(c.getString(c.getColumnIndexOrThrow(isMtp ?
                "_data" : "file_path")));
        if (c.getColumnIndex("thumbnail") >= 0) {
            // The thumbnail column is read twice, once for the debug log and once to store it.
            Logger.logDebug("setThumbnail(" +
                    c.getString(c.getColumnIndexOrThrow("thumbnail")) + ")");
            setThumbnailPath(c.getString(c.getColumnIndexOrThrow("thumbnail")));
        }
        // The identifier is not switched by isMtp. A row without identifier_string, including an
        // MTP row with only _id, leaves the identifier null, and notifyListeners then returns
        // null.
        if (c.getColumnIndex("identifier_string") >= 0) {
            setIdentifier(c.getString(c.getColumnIndexOrThrow("identifier_string")));
        }
        if (c.getColumnIndex("uuid") >= 0) {
            // A present but invalid uuid string still makes ParcelUuid.fromString throw.
            setUuid(ParcelUuid.fromString(c.getString(c.getColumnIndexOrThrow("uuid"))));
        }
        if (c.getColumnIndex("rating") >= 0) {
            setIndexValue(c.getInt(c.getColumnIndexOrThrow("rating")));
        }
        if (c.getColumnIndex("date") >= 0) {
            // Goes through setDate, so the value is what getDateTaken returns.
            setDate(c.getString(c.getColumnIndexOrThrow("date")));
        }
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
        return getDateTaken();
    }

    public String getDateTaken() {
        return date;
    }
}
