package com.selteza.android.structure;

import android.database.Cursor;
import android.os.Parcel;
import android.os.ParcelUuid;
import android.util.Log;

import com.selteza.android.constants.MediaConstants.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Structure representing one Facebook video.
 */
public class MediaItemFBVideo extends MediaItemFB {

    private String idString=null;
    private String fileSize=null;
    private String duration=null;
    private String artist=null;
    private String album=null;
    private String sourceUrl=null;
    private String caption=null;
    private boolean isPublic=false;
    private String ownerName=null;
    private String width=null;
    private String height=null;
    private String codec=null;
    private double latitude=0;
    private double longitude=0;
    private String date=null;
    private int durationSeconds=-1;
    private String thumbnailUrl=null;
    private String streamUrl=null;
    private int rating3=-1;
    private String ratingsKey = "VIDEO_RATINGS";
    String albumName = null;
    String artistName = null;

    /**
     * Create an item from scratch (to be filled in by user).
     */
    public MediaItemFBVideo() {
        // Only the media type and an empty title are set.
        this("");
    }
    public MediaItemFBVideo(Cursor cursor)
    {
        setTitle(cursor.getString(cursor.getColumnIndexOrThrow("display_name")));
        // Cursor values go into albumName and artistName, and into album and artist, which
        // getAlbum and getArtist read.
        album = albumName = cursor.getString(cursor.getColumnIndexOrThrow("album"));
        artist = artistName = cursor.getString(cursor.getColumnIndexOrThrow("artist"));
        duration = cursor.getString(cursor.getColumnIndexOrThrow("formatted_duration"));
        setFilePath(cursor.getString(cursor.getColumnIndexOrThrow("file_path")));
        setThumbnailPath(cursor.getString(cursor.getColumnIndexOrThrow("thumbnail")));
        // The id string is stored in MediaItemFB, where notifyListeners reads it.
        setIdString(cursor.getString(cursor.getColumnIndexOrThrow("identifier_string")));
        setUuid(ParcelUuid.fromString(cursor.getString(cursor.getColumnIndexOrThrow("uuid"))));
        setIndexValue(cursor.getInt(cursor.getColumnIndexOrThrow("rating")));
        setMediaType(MediaType.VIDEO);
    }

    /** Creates an item from a parcel. */
    public MediaItemFBVideo(Parcel in) {
        // The type passed here is VIDEO, so the parcel is read as a video item.
        readFromParcel(MediaType.VIDEO,in);
    }

    /**
     * Creates an item from a simple title.
     */
    public MediaItemFBVideo(String newTitle) {
        setMediaType(MediaType.VIDEO);
        setTitle(newTitle);
    }

    /**
     * Create an item from a persistent JSON representation.
     */
    public MediaItemFBVideo(JSONObject json_obj) {
        setMediaType(MediaType.VIDEO);
        // A JSONException partway leaves the fields already read set. It is logged through
        // android.util.Log, not Logger.
        try {
            if (json_obj.isNull("displayname")) setTitle(null);
            else setTitle(json_obj.getString("displayname"));
            // Like the cursor constructor, this fills albumName and artistName, and the fields
            // returned by getAlbum and getArtist.
            if (json_obj.isNull("album")) album = albumName = null;
            else album = albumName = json_obj.getString("album");
            if (json_obj.isNull("artist")) artist = artistName = null;
            else artist = artistName = json_obj.getString("artist");
            if (json_obj.isNull("duration")) duration = null;
            else duration = json_obj.getString("duration");
            if (json_obj.isNull("filepath")) setFilePath(null);
            else setFilePath(json_obj.getString("filepath"));
            if (json_obj.isNull("thumbnail")) setThumbnailPath(null);
            else setThumbnailPath(json_obj.getString("thumbnail"));
            // A missing or null rating becomes 0.
            if(json_obj.isNull("ratings")) setIndexValue(0);
            else setIndexValue(json_obj.getInt("ratings"));
        } catch (JSONException e) {
            Log.e("MediaItemDLNAVideo", "JSON Execption + "+e);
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
     * No constructor sets the date, so this is null until setDate is called.
     */
    @Override
    public String getDescription() {
        return date;
    }
}
