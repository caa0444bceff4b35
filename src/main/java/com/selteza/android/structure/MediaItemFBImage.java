/*
 * Facebook picture item holding title, album, artist, duration, paths and rating, built from a
 * cursor row, a parcel, a bare title or saved JSON. Every constructor sets media type PICTURE; the
 * parcel constructor does so by handing it to readFromParcel. getDescription returns the date,
 * which only setDate assigns.
 */
package com.selteza.android.structure;

import android.database.Cursor;
import android.os.Parcel;
import android.os.ParcelUuid;

import com.selteza.android.logging.Logger;
import com.selteza.android.constants.MediaConstants.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Structure representing one Facebook image.
 */
public class MediaItemFBImage extends MediaItemFB{
    private String idString=null;
    private String sourceUrl=null;
    private String photoId=null;
    private String caption=null;
    private boolean isPublic=false;
    private double latitude=0;
    private double longitude=0;
    private String date=null;
    private int width=0;
    private int height=0;
    private String ownerName=null;
    private String albumId=null;
    String album = null;
    String artist = null;
    String duration = null;
    private String ratingsKey = "PICTURE_RATINGS";

    /**
     * Create an item from scratch (to be filled in by user).
     */
    public MediaItemFBImage() {
        // Delegates with an empty title; every other field keeps its default.
        this("");
    }
    public MediaItemFBImage(Cursor cursor)
    {
        setTitle(cursor.getString(cursor.getColumnIndexOrThrow("display_name")));
        album = cursor.getString(cursor.getColumnIndexOrThrow("album"));
        artist = cursor.getString(cursor.getColumnIndexOrThrow("artist"));
        duration = cursor.getString(cursor.getColumnIndexOrThrow("formatted_duration"));
        setFilePath(cursor.getString(cursor.getColumnIndexOrThrow("file_path")));
        setThumbnailPath(cursor.getString(cursor.getColumnIndexOrThrow("thumbnail")));
        // This call goes to MediaItemFB.setIdString, so notifyListeners returns the value; the
        // private idString declared in this class is a separate field and stays null.
        setIdString(cursor.getString(cursor.getColumnIndexOrThrow("identifier_string")));
        // A malformed uuid string makes ParcelUuid.fromString throw, failing construction.
        setUuid(ParcelUuid.fromString(cursor.getString(cursor.getColumnIndexOrThrow("uuid"))));
        setIndexValue(cursor.getInt(cursor.getColumnIndexOrThrow("rating")));
        setMediaType(MediaType.PICTURE);
    }

    /** Creates an item from a parcel. */
    public MediaItemFBImage(Parcel in) {
        readFromParcel(MediaType.PICTURE,in);
    }

    /**
     * Creates an item from a simple title.
     */
    public MediaItemFBImage(String newTitle) {
        setMediaType(MediaType.PICTURE);
        setTitle(newTitle);
    }

    /**
     * Create an item from a persistent JSON representation.
     */
    public MediaItemFBImage(JSONObject json_obj) {
        setMediaType(MediaType.PICTURE);
        try {
            // Id string, date and uuid are not read from JSON; a JSONException midway keeps the
            // fields read so far and is only logged.
            if (json_obj.isNull("displayname")) setTitle(null);
            else setTitle(json_obj.getString("displayname"));
            if (json_obj.isNull("album")) album = null;
            else album = json_obj.getString("album");
            if (json_obj.isNull("artist")) artist = null;
            else artist = json_obj.getString("artist");
            if (json_obj.isNull("duration")) duration = null;
            else duration = json_obj.getString("duration");
            if (json_obj.isNull("filepath")) setFilePath(null);
            else setFilePath(json_obj.getString("filepath"));
            if (json_obj.isNull("thumbnail")) setThumbnailPath(null);
            else setThumbnailPath(json_obj.getString("thumbnail"));
            // A missing or explicitly null rating becomes index 0.
            if(json_obj.isNull("ratings")) setIndexValue(0);
            else setIndexValue(json_obj.getInt("ratings"));
        } catch (JSONException e) {
            Logger.logError("JSON Execption + "+e);
        }
    }

    @Override
    public String getAlbum() {
        return album;
    }
    @Override
    public void setAlbum(String album)
    {
        this.album = album;
    }
    @Override
    public void setArtist(String artist)
    {
        this.artist = artist;
    }
    @Override
    public void setDuration(String duration)
    {
        this.duration = duration;
    }
    @Override
    public String getArtist() {
        return artist;
    }
    public void setDate(String date)
    {
        this.date=date;
    }

    @Override
    public String getDuration() {
        return duration;
    }

    /**
     * Null unless setDate was called, since no constructor assigns the date.
     */
    @Override
    public String getDescription() {
        return date;
    }
}
