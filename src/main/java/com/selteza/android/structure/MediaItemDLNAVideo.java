/*
 * Holds one remote video's title, album, artist, duration, date and paths, filled from explicit
 * arguments, a database cursor row, a parcel, a jUPnP VideoItem or a saved JSON object. Every
 * constructor sets media type VIDEO, including the argument constructor, which does not use its
 * type parameter. Only the VideoItem constructor sets the date, which getDescription returns.
 * Items built any other way return null there.
 */
package com.selteza.android.structure;

import android.database.Cursor;
import android.os.Parcel;
import android.os.ParcelUuid;

import com.selteza.android.logging.Logger;
import com.selteza.android.constants.MediaConstants.MediaType;

import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.item.VideoItem;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Structure representing one DLNA 'item' from a remote server.
 */
public class MediaItemDLNAVideo extends MediaItemDLNA {

    String album = null;
    String artist = null;
    String duration = null;
    private String ratingsKey = "VIDEO_RATINGS";
    String date=null;

    /**
     * Creates an empty item, to be filled in by user.
     */
    public MediaItemDLNAVideo() {
        // Delegates with empty strings for every text field and index -1.
        this("","","","","","","","",-1,MediaType.VIDEO);
    }

    public MediaItemDLNAVideo(Cursor cursor)
    {
        // Each getColumnIndexOrThrow throws IllegalArgumentException if the row lacks that column,
        // so the query behind this cursor must select all ten columns read here.
        setTitle(cursor.getString(cursor.getColumnIndexOrThrow("display_name")));
        album = cursor.getString(cursor.getColumnIndexOrThrow("album"));
        artist = cursor.getString(cursor.getColumnIndexOrThrow("artist"));
        duration = cursor.getString(cursor.getColumnIndexOrThrow("formatted_duration"));
        setFilePath(cursor.getString(cursor.getColumnIndexOrThrow("file_path")));
        setThumbnailPath(cursor.getString(cursor.getColumnIndexOrThrow("thumbnail")));
        setIdString(cursor.getString(cursor.getColumnIndexOrThrow("identifier_string")));
        setContainerId(cursor.getString(cursor.getColumnIndexOrThrow("container_id")));
        // The uuid column must hold a well-formed UUID string; otherwise ParcelUuid.fromString
        // throws and construction fails.
        setUuid(ParcelUuid.fromString(cursor.getString(cursor.getColumnIndexOrThrow("uuid"))));
        setIndexValue(cursor.getInt(cursor.getColumnIndexOrThrow("rating")));
        setMediaType(MediaType.VIDEO);
    }

    /** Creates an item from a parcel. */
    public MediaItemDLNAVideo(Parcel parcel) {
        // The inherited readFromParcel does the field reading, given VIDEO as the type.
        readFromParcel(MediaType.VIDEO,parcel);
    }

    /**
     * Creates an item from its parameters.
     */
    public MediaItemDLNAVideo(String filePath, String title, String album, String artist, String duration, String idString, String containerId, String thumbnail, int index, MediaType type) {
        setTitle(title);
        setFilePath(filePath);
        this.album = album;
        this.artist = artist;
        this.duration = duration;
        setIdString(idString);
        setContainerId(containerId);
        setThumbnailPath(thumbnail);
        setIndexValue(index);
        // The type argument is not consulted; VIDEO is set whatever was passed.
        setMediaType(MediaType.VIDEO);
    }

    /**
     * Creates an item by extracting fields from an existing item.
     */
    public MediaItemDLNAVideo(VideoItem item) {
        setMediaType(MediaType.VIDEO);
        // The first DC date property value becomes the description returned by getDescription.
        date=item.getFirstPropertyValue(DIDLObject.Property.DC.DATE.class);
        setTitle(item.getTitle());
        Res res = item.getFirstResource();
        // An item with no resource keeps both duration and file path null.
        if (res != null) {
            duration = res.getDuration();
            setFilePath(res.getValue());
        }
        // Get the thumbnail, if any.
        for (DIDLObject.Property prop : item.getProperties()) {
            // The break stops at the first albumArtURI property, so any later ones are ignored.
            if (prop.getDescriptorName().equals("albumArtURI")) {
                Logger.logDebug("setThumbnail("+prop.getValue().toString()+")");
                setThumbnailPath(prop.getValue().toString());
                break;
            }
        }
    }

    /**
     * Create an item from a persistent JSON representation.
     */
    public MediaItemDLNAVideo(JSONObject json_obj) {
        setMediaType(MediaType.VIDEO);
        try {
            // Fields are read in order; a JSONException partway keeps the fields read so far,
            // leaves the rest at their defaults, and is only logged. Id string, container id and
            // uuid are not read here.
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
            // isNull is true for both a missing key and an explicit null, and either case gives
            // index 0.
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
    @Override
    public String getDuration() {
        return duration;
    }

    /**
     * This date is set only from a VideoItem, so items from a cursor, parcel, arguments or JSON
     * return null.
     */
    @Override
    public String getDescription() {
        return date;
    }
}
