/*
 * Builds picture entries from a DLNA server out of explicit values, a cursor row, a jUPnP
 * ImageItem, JSON, or a Parcel, all tagged PICTURE. The ImageItem path chooses among the item's
 * resources: the largest becomes the file path, and the smallest becomes the thumbnail when no
 * albumArtURI exists. The date string is filled only from the ImageItem or through setDate, and it
 * is returned as the description.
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
import org.jupnp.support.model.item.ImageItem;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an image item from a DLNA server.
 */
public class MediaItemDLNAImage extends MediaItemDLNA
{
	
	String album = null;
	String artist = null;
	String duration = null;
	private String ratingsKey = "PICTURE_RATINGS";
	String date = null;
	
	public MediaItemDLNAImage() {
        this("", "", "", "", "", "", "", "", -1, MediaType.PICTURE);
    }
    
	public MediaItemDLNAImage(String filePathIn, 
			String titleIn, 
			String albumIn, 
			String artistIn, 
			String durationIn, 
			String idStringIn, 
			String containerIdIn,
			String thumbIn, 
			int ratingsIn,
            MediaType mediaTypeIn){ 
		// Tags the item PICTURE whatever mediaTypeIn holds, and leaves date and udn unset.
		setTitle(titleIn);
		setFilePath(filePathIn);
		album = albumIn;
		artist = artistIn;
		duration = durationIn;
		setIdString(idStringIn);
		setContainerId(containerIdIn);
		setThumbnailPath(thumbIn);
		setIndexValue(ratingsIn);
		setMediaType(MediaType.PICTURE);
	}

    /*
     * Create a media item object based on the Cursor
     */
    public MediaItemDLNAImage(Cursor cursor) { 
       super();

       // Needs the same ten columns as the audio cursor constructor; a missing column or an
       // unparseable uuid throws.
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
       setMediaType(MediaType.PICTURE);

    } 

    public MediaItemDLNAImage(ImageItem item) { 
      super();
      
      setMediaType(MediaType.PICTURE);
      setTitle(item.getTitle());
      date = item.getDate();

      // Becomes true once albumArtURI has set the thumbnail; after that, resources compete only
      // for the file path.
      boolean setThumbnail = false;
      List<DIDLObject.Property<?>> properties = item.getProperties();
      for(DIDLObject.Property property: properties) {
          if(property.getDescriptorName().equals("albumArtURI")) {
              setThumbnail = true;
              setThumbnailPath(property.getValue().toString());
              break;
          }
      }
      // Kick through the res's and find the 
      // smallest that can be used for thumbnail 
      // and largest for use for media.

      int smallestX = Integer.MAX_VALUE;
      int smallestY = Integer.MAX_VALUE;      
      int largestX = 0;
      int largestY = 0;
      // A resource replaces the file path when it is at least as large in either dimension, and
      // replaces the thumbnail when it is strictly smaller in at least one. For example, 160x120,
      // 640x480 and 1920x1080 in that order leave the path at 1920x1080 and the thumbnail at
      // 160x120. On a tie, the later resource wins the path.
      for (Res res : item.getResources()) {
          // Skips null entries and any resource whose MIME subtype is a substring of
          // x-ycbcr-yuv420, so those never become the path or the thumbnail.
          if ((res == null) || "x-ycbcr-yuv420".contains(res.getProtocolInfo().getContentFormatMimeType().getSubtype()))
              continue;
          
          int currentX = res.getResolutionX();
          int currentY = res.getResolutionY();
          if ((currentX >= largestX) || (currentY >= largestY)) {
              setFilePath(res.getValue());
              largestX = currentX;
              largestY = currentY;
          }
          if (setThumbnail || 
              ((currentX >= smallestX) && (currentY >= smallestY)))
              continue;
          
          setThumbnailPath(res.getValue());
          smallestX = currentX;
          smallestY = currentY;
      }
    }
    
    
    public MediaItemDLNAImage(JSONObject json) { 
    	
        super();
        
        setMediaType(MediaType.PICTURE);

        // Handles keys as the audio JSON constructor does: absent or null keys give null fields
        // and an index of 0, and a JSONException stops reading and is logged. date, idstring,
        // containerid and the UDN stay unset.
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

            Logger.logError("JSON Exception", JSONException);
        }

    }
    
    
	public MediaItemDLNAImage(Parcel in) { 

		super();
        // The parcel must already be positioned past the leading int array that writeToParcel
        // writes.
        readFromParcel(MediaType.PICTURE, in);
	}

    @Override
    public String getAlbum() { return album; }

    @Override
    public String getArtist() { return artist; }

    @Override
    public String getDuration() { return duration; }

    @Override
    public void setAlbum(String album) { this.album = album; }

    @Override
    public void setArtist(String artist) { this.artist = artist; }

    @Override
    public void setDuration(String duration) { this.duration = duration; }

    public void setDate(String date) { this.date = date; }

    /**
     * Returns -1 whatever resources the item was built from.
     */
    @Override
    public int getSize() { return -1; }

    /**
     * The description is the DIDL date, or null when the item was not built from an ImageItem and
     * setDate was never called.
     */
    @Override
    public String getDescription() { return date; }    
}
