/*
 * Holds one picture item read from USB or MTP storage, tagged PICTURE, built from a name, a
 * Parcel, a JSON object or a cursor row. Besides album, artist and duration, it keeps a date, a
 * caption, an album path and a latitude and longitude pair. applyGps reads coordinates from the
 * file's EXIF data, stores them on the item, then writes them through a media cache view that
 * PlaylistFactory creates for the item's media type. The file path must be set before applyGps is
 * called.
 */
package com.selteza.android.structure;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.ParcelUuid;

import com.selteza.android.database.AbstractMediaCache;
import com.selteza.android.database.MediaOperationException;
import com.selteza.android.logging.Logger;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.structure.storage.PlaylistFactory;
import com.selteza.android.helpers.ExifUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaItemUSBImage extends MediaItemUSB {

    private String identifier = null;
    private String title = null;
    private String description = null;
    private String cameraModel = null;
    private boolean flagged = false;

    private double latitude = 0;
    private double longitude = 0;

    private String date = null;
    private int rating = 0;
    private int orientation = 0;
    private String caption = null;
    private String albumPath = null;

    String album = null;
    String artist = null;
    String duration = null;

    private String ratingsKey = "PICTURE_RATINGS";

    public MediaItemUSBImage() {
        // Delegates with an empty name, so the display name starts as an empty string.
        this("");
    }

    public MediaItemUSBImage(String name) {
        setMediaType(MediaType.PICTURE);
        setDisplayName(name);
    }

    public MediaItemUSBImage(Parcel in) {
        readFromParcel(MediaType.PICTURE, in);
    }

    /**
     * A missing or JSON null key stores null, or 0 for ratings. A JSONException is logged as a
     * failure message and ends parsing at that key, leaving later fields at their defaults.
     */
    public MediaItemUSBImage(JSONObject obj) {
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
            if (obj.isNull("ratings")) {
                setIndexValue(0);
            } else {
                setIndexValue(obj.getInt("ratings"));
            }
        } catch (JSONException je) {
            Logger.logFailure("JSON Execption + " + je);
        }
    }

    /**
     * The isMtp flag picks title, _data and _id, or display_name, file_path and identifier_string;
     * these three are required. thumbnail, uuid, rating and date are read only when present.
     * Unlike the audio reader, album, artist and duration are not read from the row.
     */
    public MediaItemUSBImage(Cursor c, boolean isMtp) {
        super();

        setDisplayName(c.getString(c.getColumnIndexOrThrow(isMtp ?
                "title" : "display_name")));
        setFilePath(c.getString(c.getColumnIndexOrThrow(isMtp ?
                "_data" : "file_path")));
        if (c.getColumnIndex("thumbnail") >= 0) {
            setThumbnailPath(c.getString(c.getColumnIndexOrThrow("thumbnail")));
        }
        setIdentifier(c.getString(c.getColumnIndexOrThrow(isMtp ?
                "_id" : "identifier_string")));
        if (c.getColumnIndex("uuid") >= 0) {
            setUuid(ParcelUuid.fromString(c.getString(c.getColumnIndexOrThrow("uuid"))));
        }
        if (c.getColumnIndex("rating") >= 0) {
            setIndexValue(c.getInt(c.getColumnIndexOrThrow("rating")));
        }
        if (c.getColumnIndex("date") >= 0) {
            // The row's date becomes the value that getDateTaken returns.
            setDate(c.getString(c.getColumnIndexOrThrow("date")));
        }
        setMediaType(MediaType.PICTURE);
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public String getAlbum() {
        return album;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public void setAlbum(String album) {
        this.album = album;
    }

    /**
     * Reads GPS coordinates for this item's file and stores them both on the object and in the
     * media cache.
     */
    public void applyGps(Context context) {
        float[] gps = ExifUtils.readExifLatLong(getFilePath());
        // Index 0 is taken as latitude and index 1 as longitude. A null result leaves the item and
        // the cache untouched.
        if (gps != null) {
            // The fields are set before setLocation because that call passes these fields, widened
            // from float to double.
            setLatitude(gps[0]);
            setLongitude(gps[1]);
            // A new cache view is created on each call, chosen by this item's media type.
            AbstractMediaCache playlistControl =
                    new PlaylistFactory().createView(context, getMediaType());
            try {
                playlistControl.setLocation(this, latitude, longitude);
            } catch (MediaOperationException moe) {
                Logger.logError("Error while setGPSFromLatLon", moe);
            }
        }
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

    public void setCaption(String caption) {
        this.caption = caption;
    }

    /**
     * album is given the same value, so getAlbum returns the album path after this call.
     */
    public void setAlbumPath(String albumPath) {
        this.albumPath = albumPath;
        this.album = albumPath;
    }

    @Override
    public String getDescription() {
        return date;
    }

    /**
     * Returns the date of this picture.
     *
     * @return The date of this picture.
     */
    public String getDateTaken() {
        return date;
    }
}
