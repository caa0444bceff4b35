/*
 * Builds audio entries from a DLNA server out of explicit values, a database cursor row, a jUPnP
 * AudioItem, JSON written by toJson, or a Parcel. Each constructor sets album, artist and duration
 * directly, sets the shared fields through MediaItem setters, and tags the item AUDIO. Only the
 * DIDL and explicit-value paths fill genre and trackNumber; the others leave them null and 0.
 */
package com.selteza.android.structure;

import android.database.Cursor;
import android.os.Parcel;
import android.os.ParcelUuid;

import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.logging.Logger;

import java.util.List;

import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.item.AudioItem;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an audio item from a DLNA server.
 */
public class MediaItemDLNAAudio extends MediaItemDLNA
{
	
	String album = null;
	String artist = null;
	String duration = null;
	public String genre = null;
	public int trackNumber = 0;
	private String ratingsKey = "MUSIC_RATINGS";

	/**
	 * Uses empty strings for every text field and -1 for the index value.
	 */
	public MediaItemDLNAAudio() {
        this("", "", "", "", "", "", "", "", -1, MediaType.AUDIO, "", 0);
    }
    
	/**
	 * Tags the item AUDIO whatever mediaTypeIn holds. udn stays unset, so getHash returns null
	 * until setUdn is called.
	 */
	public MediaItemDLNAAudio(String filePathIn, 
			String titleIn, 
			String albumIn, 
			String artistIn, 
			String durationIn, 
			String idStringIn, 
			String containerIdIn,
			String thumbIn, 
			int ratingsIn,
            MediaType mediaTypeIn,
			String genreIn,
			int trackNumberIn){ 
		setTitle(titleIn);
		setFilePath(filePathIn);
		album = albumIn;
		artist = artistIn;
		duration = durationIn;
		setIdString(idStringIn);
		setContainerId(containerIdIn);
		setThumbnailPath(thumbIn);
		setIndexValue(ratingsIn);
		setMediaType(MediaType.AUDIO);
        genre = genreIn;
        trackNumber = trackNumberIn;
	}

    /*
     * Create a media item object based on the Cursor
     */
    public MediaItemDLNAAudio(Cursor cursor) {
       super();

       // Each getColumnIndexOrThrow throws IllegalArgumentException when its column is missing,
       // and a null or malformed uuid throws in ParcelUuid.fromString. The row must therefore
       // carry all ten columns read here.
       setTitle(cursor.getString(cursor.getColumnIndexOrThrow("display_name")));
       album = cursor.getString(cursor.getColumnIndexOrThrow("album"));
       artist = cursor.getString(cursor.getColumnIndexOrThrow("artist"));
       duration = cursor.getString(cursor.getColumnIndexOrThrow("formatted_duration"));
       setFilePath(cursor.getString(cursor.getColumnIndexOrThrow("file_path")));
       setThumbnailPath(cursor.getString(cursor.getColumnIndexOrThrow("thumbnail")));
       setIdString(cursor.getString(cursor.getColumnIndexOrThrow("identifier_string")));
       setContainerId(cursor.getString(cursor.getColumnIndexOrThrow("container_id")));
       setUuid(ParcelUuid.fromString(cursor.getString(cursor.getColumnIndexOrThrow("uuid"))));
       setIndexValue(cursor.getInt(cursor.getColumnIndexOrThrow("rating")));
       setMediaType(MediaType.AUDIO);
    } 

    public MediaItemDLNAAudio(AudioItem item) { 
        super();
        
        setMediaType(MediaType.AUDIO);
        setTitle(item.getTitle());

        // Each property is found by its own scan that stops at the first match, so a later
        // duplicate descriptor is ignored. A missing property leaves its field null.
        List<DIDLObject.Property<?>> properties = item.getProperties();
        for(DIDLObject.Property property: properties) {
            if(property.getDescriptorName().equals("album")) {
                album = property.getValue().toString();
                break;
            }
        }
        for(DIDLObject.Property property: properties) {
            if(property.getDescriptorName().equals("artist")) {
                artist = property.getValue().toString();
                break;
            }
        }
        for(DIDLObject.Property property: properties) {
            if(property.getDescriptorName().equals("albumArtURI")) {
                setThumbnailPath(property.getValue().toString());
                break;
            }
        }

        for(DIDLObject.Property property: properties) {
            if(property.getDescriptorName().equals("genre")) {
                genre = property.getValue().toString();
                break;
            }
        }

        // A non-numeric originalTrackNumber throws NumberFormatException out of the constructor.
        for(DIDLObject.Property property: properties) {
            if(property.getDescriptorName().equals("originalTrackNumber")) {
                trackNumber = Integer.parseInt(property.getValue().toString());
                break;
            }
        }

        // Only the first resource supplies the duration and file path; with no resource, neither
        // is set here.
        Res res = item.getFirstResource();
        if(res != null) {
            duration = res.getDuration();
            setFilePath(res.getValue());
        }
    }
    
    public MediaItemDLNAAudio(JSONObject json) { 
        super();
        
        setMediaType(MediaType.AUDIO);

        // JSONObject.isNull is true both for absent keys and for JSON null, so missing keys give
        // null fields and an index of 0. A JSONException, such as a non-integer ratings value, is
        // logged and stops the sequence, leaving later fields at their defaults. idstring,
        // containerid and the UDN are not read, so getHash returns null for items rebuilt this
        // way.
        try {

            if (json.isNull("displayname"))
                setTitle(null);
            else
                setTitle(json.getString("displayname"));

            if (json.isNull("album"))
                album = null;
            else
                album = json.getString("album");
            
            if (json.isNull("artist"))
                artist = null;
            else
                artist = json.getString("artist");

            if (json.isNull("duration"))
                duration = null;
            else
                duration = json.getString("duration");

            if (json.isNull("filepath"))
                setFilePath(null);
            else
                setFilePath(json.getString("filepath"));

            if (json.isNull("thumbnail"))
                setThumbnailPath(null);
            else
                setThumbnailPath(json.getString("thumbnail"));

            if (json.isNull("ratings"))
                setIndexValue(0);
            else
                setIndexValue(json.getInt("ratings"));

        } catch (JSONException JSONException) {

            Logger.logError("JSON Exception + ", JSONException);
        }
    }
    
    /**
     * Replaces MediaItem's no-op so the track number can be changed after construction.
     */
    @Override
	public void setTrackNumber(int trackNumberIn) {
		trackNumber = trackNumberIn;
	}
    
	public MediaItemDLNAAudio(Parcel in) { 
		super();
		
        // The parcel must already be positioned past the leading int array that writeToParcel
        // writes.
        readFromParcel(MediaType.AUDIO, in);
	}

    @Override
    public String getArtist() { return artist; }

    @Override
    public String getAlbum() { return album; }

    @Override
    public String getDuration() { return duration; }

    public String getGenre() { return genre; }

    @Override
    public void setArtist(String a) { artist = a; }

    @Override
    public void setAlbum(String al) { album = al; }

    @Override
    public void setDuration(String d){ duration = d; }

    @Override
    public int getTrackNumber() { return trackNumber; }
}
