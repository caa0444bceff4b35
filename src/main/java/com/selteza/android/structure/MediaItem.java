/*
 * Defines the shared base for media items. The static factories turn JSON written by toJson back
 * into a concrete subclass, chosen by the media-type and device-type ordinals. writeToParcel and
 * readFromParcel carry the same fields through an Android Parcel in a fixed string order. Index,
 * rating and view-count calls go through an AbstractMediaCache view that PlaylistFactory builds
 * for the item's media type. For pictures and videos the rotation value lives in the rating field
 * and is synced with MediaDatabase. Equality uses a cached key built from the display name and
 * file path, and setDisplayName resets that cache.
 */
package com.selteza.android.structure;

import android.content.Context;
import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.Parcelable;

import com.selteza.android.constants.MediaConstants;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.database.AbstractMediaCache;
import com.selteza.android.database.MediaOperationException;
import com.selteza.android.dlnaserver.MimeTypes;
import com.selteza.android.helpers.TimeUtils;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.AviaTheApp;
import com.selteza.android.rmms.database.MediaDatabase;
import com.selteza.android.rmms.type.CommandScheduler;
import com.selteza.android.structure.storage.PlaylistFactory;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;
import org.jupnp.util.MimeType;

/**
 * Represents a generic media item that can be used to interact with all other helper objects
 * outside of the structure package.
 */
public abstract class MediaItem extends MediaObject implements Parcelable, Identifiable
{
    /**
     * Holds the value passed to setAspectRatio or setRatingAndSync, but only for VIDEO and PICTURE
     * items. getRotation returns it for those types, and other types never write it.
     */
    float rating = 0;

    /**
     * Set only by setDisplayName and returned by getIdentifier, so it forms the name half of the
     * equality key.
     */
    private String displayName = null;
    /**
     * Filled lazily by identityKey; null means the key has not been computed yet.
     */
    private String identityCache = null;
    /**
     * A value of -1 means the size has not been measured yet; getFileSize replaces it on its first
     * call and keeps the result.
     */
    private Long fileSize = (long)(-1);  // Size in bytes
    
    /**
     * Creates one of the MediaItem subclasses.
     * Like MediaItemUSBAudio or MediaItemUSBVideo.
     * 
     * @param json JSON object should include the name of the item, 
     * which kind of media and those media details.
     * 
     * @return one of MediaItem implementations if the type is parsed successfully; null otherwise
     * @throws JSONException
     */
    public static MediaItem create(JSONObject json) throws JSONException {
        
        // Both ordinals index straight into the enum's values() array, so an index out of range
        // throws ArrayIndexOutOfBoundsException instead of returning null. The numbers come from
        // the ordinals that toJson writes.
        int deviceTypeIndex = json.getInt("devicetype");
        MediaConstants.SourceType deviceType = MediaConstants.SourceType.values()[deviceTypeIndex];

        int mediaTypeIndex = json.getInt("mediatype");
        MediaType mediaType = MediaType.values()[mediaTypeIndex];

        // A device type with no case in any of the inner switches it passes through reaches the
        // break and then the final return null.
        switch(mediaType){
        
        case AUDIO:
            switch(deviceType){
            case USB:
                return new MediaItemUSBAudio(json);
            case DLNA:
                return new MediaItemDLNAAudio(json);
            case DROPBOX:
                return new MediaItemDropboxAudio(json);
            }
            // falls through to the video and picture lookups
            
        case VIDEO:
            switch(deviceType){
            case USB:
                return new MediaItemUSBVideo(json);
            case DLNA:
                return new MediaItemDLNAVideo(json);
            case DROPBOX:
                return new MediaItemDropboxVideo(json);
            case YOUTUBE:
                return new MediaItemYouTubeVideo(json);
            case FACEBOOK:
                return new MediaItemFBVideo(json);
            case PICASA:
            	return new MediaItemPicasaVideo(json);
            }
            // falls through to the picture lookup
            
        case PICTURE:
            switch(deviceType){
            case USB:
                return new MediaItemUSBImage(json);
            case DLNA:
                return new MediaItemDLNAImage(json);
            case DROPBOX:
                return new MediaItemDropboxImage(json);
            case FACEBOOK:
                return new MediaItemFBImage(json);
            case PICASA:
            	return new MediaItemPicasaImage(json);
            }
            break;
        default:
        	return null;
        }
        return null;
    }
    
    /**
     * Chooses a DLNA or USB subclass from the boolean network key alone and does not read
     * devicetype. A missing network key throws JSONException, and media types other than the three
     * listed give null.
     */
    public static MediaItem createByNetwork(JSONObject json) throws JSONException {
        int mediaTypeIndex = json.getInt("mediatype");
        MediaType mediaType = MediaType.values()[mediaTypeIndex];

        MediaItem toRet = null;

        boolean network = json.getBoolean("network");
        switch(mediaType) {
            case AUDIO:
                toRet = network ? new MediaItemDLNAAudio(json) : new MediaItemUSBAudio(json);
                break;
            case VIDEO:
                toRet = network ? new MediaItemDLNAVideo(json) : new MediaItemUSBVideo(json);
                break;
            case PICTURE:
                toRet = network ? new MediaItemDLNAImage(json) : new MediaItemUSBImage(json);
                break;
        }
        return toRet;
    }
    
    /**
     * Always passes the value to the superclass first. For VIDEO and PICTURE it also keeps the
     * value in the rating field that getRotation reads. Only when updateDatabase is true is the
     * item written to MediaDatabase through setRotation on the UI scheduler.
     */
    private void applyRating(float rating, boolean updateDatabase) {
        super.setAspectRatio(rating);
        switch(getMediaType()) {
            case VIDEO:
            case PICTURE:
                this.rating = rating;
                if(updateDatabase) {
                    MediaDatabase.getInstance(AviaTheApp.getInstance()).setRotation(this, null, CommandScheduler.UI);
                }
            default:
                break;
        }
    }

    /**
     * The public path that also persists the value; setAspectRatio below runs the same logic
     * without the database write.
     */
    public void setRatingAndSync(float rating) { applyRating(rating, true); }

    @Override
    public void setAspectRatio(float rating) { applyRating(rating, false);  }

    /**
     * Stores index through the rating store for this item's media type. A null context or a
     * MediaOperationException is only logged, so callers get no signal that nothing was saved.
     */
    @Override
    public void setIndex(Context context, int index) {
        if (context == null) {
            Logger.logError("Unable to setRating because context was null (Activity cleaned up?)");
        } else {
            PlaylistFactory factory = new PlaylistFactory();
            AbstractMediaCache view = factory.createView(context, getMediaType());

            try {
                view.setRating(this, index);
            } catch (MediaOperationException e) {
                Logger.logError("Error while setRating", e);
            }
        }
    	
    }

    /**
     * @param context 
     *         If {@code context} is null, -1 is returned.
     * @return the stored rating, or 0 if it could not be read.
     */
    @Override
    public int getIndexFor(Context context) {
        if (context == null) {
            Logger.logError("Unable to getRating because context was null (Activity cleaned up?)");
            return -1;
        }

        int rating = 0;
        // A new PlaylistFactory and view are built on every call. Any exception from building the
        // view or from the read falls back to 0.
        try {
            PlaylistFactory factory = new PlaylistFactory();
            AbstractMediaCache view = factory.createView(context, getMediaType());
            rating = view.getRating(this);
        } catch (Exception e) {
            Logger.logError(">> exception in getRatings");
        }
        return rating;
    }

	/**
	 * Records one view of this item in the cache for its media type. As in setIndex, a null
	 * context or a failure is only logged.
	 */
	@Override
	public void incrementLoadCount(Context context) {

        if (context == null) {
            Logger.logError("Unable to incrementViewCount because context was null (Activity cleaned up?)");
        } else {
            PlaylistFactory factory = new PlaylistFactory();
            AbstractMediaCache view = factory.createView(context, getMediaType());

            try {
                view.recordView(this);
            } catch (MediaOperationException e) {
                Logger.logError("Error while incrementViewCount", e);
            }
        }
		
	}
	
	public abstract String getArtist();

	public abstract String getAlbum();
	
	public abstract String getDuration();
	
	public abstract void setArtist(String artist);

	public abstract void setAlbum(String album);
	
	public abstract void setDuration(String duration);
	
	/**
	 * Joins the display name (empty when null) with the file path and caches the result. For
	 * example, name Song and path /m/a.mp3 give Song/m/a.mp3. setDisplayName clears the cache.
	 */
	private String identityKey() {
	    if (identityCache == null) {
	        identityCache = ((getIdentifier() == null) ? "" : getIdentifier()) + getFilePath();
	    }
	    return identityCache;
	}

	/**
	 * Returns the display name, not the title. The two match after setDisplayName runs, but
	 * calling setTitle alone changes only the title.
	 */
	@Override
	public String getIdentifier() { return displayName; }
	
	/**
	 * A non-MediaItem argument fails the cast and returns false. So do null and any case where
	 * this item's own file path is null. Otherwise the two cached identity keys decide the result.
	 */
	@Override
	public boolean equals(Object obj) {
	
		try {
			MediaItem item = (MediaItem) obj;
			if ((item == null) || (getFilePath() == null)) {
					return false;
			}
			
			if ((identityKey() == null) && (item.identityKey() == null)) {
			    return true;
			} else if ((identityKey() == null) || (item.identityKey() == null)) {
			    return false;
			} else {
			    return identityKey().equals(item.identityKey());
			}
			
		}	catch (ClassCastException e)
		{
			return false;
		} 
	}

	/**
	 * Default for items without track data; MediaItemDLNAAudio overrides both this getter and the
	 * setter.
	 */
	public int getTrackNumber() {
		return 0;
	}
	
	/**
	 * Ignores the value by default, so callers can set a track number on any item.
	 */
	public void setTrackNumber(@SuppressWarnings("UnusedParameters") int trackNumber) {
		return;
	}

	/**
	 * Clears the cached key first so equals picks up the new name. The display name is also the
	 * title (toJson writes getTitle() as "displayname", which the JSON constructors read back here).
	 */
	public void setDisplayName(String name) { 
		identityCache = null;
	    displayName = name; 
	    setTitle(name);
	}
	
	@Deprecated
    public abstract String notifyListeners();
	
	@Deprecated
	public abstract String getContainerId();

	/**
	 * writeToParcel writes no file descriptors, so no content flags are reported.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Items report themselves as browsable and return null sub-items; resetSubItems clears the
	 * inherited subItems field.
	 */
	@Override
	public boolean isBrowsable() {
		return true;
	}

	@Override
	public Vector<MediaObject> getSubItems() {
		return null;
	}

	@Override
	public void resetSubItems() {
		subItems = null;
	}

	
    /*
     * Return -1 for default value.
     */
	public abstract int getSourceIndex();

	/**
     * Since this class implements Parcelable, we need to implement CREATOR.
     */
    public static final Parcelable.Creator<MediaItem> CREATOR = new MediaItemCreator();

    /**
     * Reads the 11-element string array in the order writeToParcel writes it: slot 0 title, 1
     * album, 2 artist, 3 duration, 4 file path, 5 thumbnail, 9 UUID and 10 index. Slots 6 to 8 are
     * not applied here. The caller must already have read the int array that writeToParcel puts
     * before the strings.
     */
    protected final void readFromParcel(MediaType type, Parcel in) {

        setMediaType(type);

        // The array length must match the written count, because Parcel.readStringArray throws
        // when the lengths differ.
        String[] strings = new String[11];
        in.readStringArray(strings);

        setTitle(strings[0]);
        setAlbum(strings[1]);
        setArtist(strings[2]);
        setDuration(strings[3]);
        setFilePath(strings[4]);
        setThumbnailPath(strings[5]);
        // A missing or malformed UUID string throws here, whereas the index below falls back to 0
        // when it does not parse.
        setUuid(ParcelUuid.fromString(strings[9]));

        try {
            int convertedInt = Integer.parseInt(strings[10]);
            setIndexValue(convertedInt);
        } catch (Exception exception) {
            setIndexValue(0);
        }
    }

    @Override
    public String toString() { return getTitle(); }

    /**
     * Serialize the main MediaItem elements in JSON string format.
     * 
     * @return JSONObject a serialized elements of serve MediaItem attributes.
     * @throws JSONException 
     */
    public JSONObject toJson() throws JSONException {

        // These are the keys that create() and the JSON constructors read back.
        JSONObject json = new JSONObject();

        // Ordinals are stored rather than names, so reordering either enum changes what create()
        // builds from stored JSON.
        json.put("devicetype", getProvider().ordinal());
        json.put("mediatype", getMediaType().ordinal());
        
        // A missing title, artist or album is written as the text Unknown, while the remaining
        // optional fields become JSON null.
        if (getTitle() == null) {
            json.put("displayname", "Unknown");
        } else {
            json.put("displayname", this.getTitle());
        }
        
        if (getArtist() == null) {
            json.put("artist", "Unknown");
        } else {
            json.put("artist", this.getArtist());
        }
        
        if (getAlbum() == null) {
            json.put("album", "Unknown");
        } else {
            json.put("album", this.getAlbum());
        }
        
        if (getDuration() == null) {
            json.put("duration", JSONObject.NULL);
        } else {
            json.put("duration", this.getDuration());
        }
        
        if (getFilePath() == null) {
            json.put("filepath", JSONObject.NULL);
        } else {
            json.put("filepath", this.getFilePath());
        }
        
        if (getThumbnail() == null) {
            json.put("thumbnail", JSONObject.NULL);
        } else {
            json.put("thumbnail", this.getThumbnail());
        }
        
        // notifyListeners supplies the idstring value; in MediaItemDLNA it returns the stored
        // idString.
        if (notifyListeners() == null) {
            json.put("idstring", JSONObject.NULL);
        } else {
            json.put("idstring", this.notifyListeners());
        }
        
        if (getContainerId() == null) {
            json.put("containerid", JSONObject.NULL);
        } else {
            json.put("containerid", this.getContainerId());
        }
        
        // Index values of zero or below are written as null, which the DLNA JSON constructors read
        // back as 0. For example, an index of -1 comes back as 0.
        if (getIndex() <= 0) {
            json.put("ratings", JSONObject.NULL);
        } else {
            json.put("ratings", this.getIndex());
        }
        return json;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The provider and media-type ordinals go out before the strings, so any reader of this
        // parcel must take that int array before calling readFromParcel.
        int[] ints = new int[] { this.getProvider().ordinal(), this.getMediaType().ordinal(),};
        dest.writeIntArray(ints);
        
        // Numbers are sent as text. Slot 8 holds the source index, and slot 10 holds the index
        // that readFromParcel parses back with a fallback of 0.
        String[] strings = new String[] { getTitle(), 
                                      getAlbum(), 
                                      getArtist(), 
                                      getDuration(),
                                      getFilePath(), 
                                      getThumbnail(), 
                                      this.notifyListeners(), 
                                      this.getContainerId(), 
                                      getSourceIndex() + "", 
                                      getParcelUuid().toString(),
                                      getIndex() + ""
                                      };
        dest.writeStringArray(strings);
    }

    public Long getFileSize() { 
    	
    	// The first call measures the file and caches the size. File.length gives 0 for a missing
    	// file, and a null path throws inside the try, which also leaves 0. A cached 0 is never
    	// measured again.
    	if (fileSize == -1) {
    		try {
                File file = new File(getFilePath());
                fileSize = file.length();
    		} catch (Throwable e) {
    			fileSize = (long) 0;
				Logger.logError("Error returning file size.  Initialize to 0.");
    		}
    	}
    	return fileSize;
    }
    
    public abstract String getHash() throws UnsupportedEncodingException, NoSuchAlgorithmException;

    /**
     * Only VIDEO items from USB or USB_BROWSE get a value: bytes divided by whole seconds, times
     * 8, giving bits per second. For example, 60,000,000 bytes over 120 s gives 500,000 × 8 =
     * 4,000,000. Integer division truncates before the multiply, and a zero duration or any
     * exception leaves 0.
     */
    public long getBitrate() {

        long bitrate = 0;
        // only for usb video
        if ((getMediaType() == MediaType.VIDEO) && 
            (getProvider() == MediaConstants.SourceType.USB_BROWSE || getProvider() == MediaConstants.SourceType.USB)) {

            try {
                File file = new File(getFilePath());
                long size = file.length();

                long durationInSeconds = TimeUtils.parseDurationSeconds(getDuration());

                if (durationInSeconds != 0) {
                    bitrate = (size / durationInSeconds)*8;
                }
            } catch (Exception ignored)  { }
        }
        return bitrate;
    }

    /**
     * MimeTypes works out the type from the file path alone.
     */
    public MimeType getMimeType() {
        return MimeTypes.getMimeTypeInstance(getFilePath());
    }

    /**
     * Pictures and videos report the rating field set through applyRating; other types defer to
     * the superclass.
     */
    @Override
    public float getRotation() {
    	
    	switch(getMediaType()) {
    		case VIDEO:
    		case PICTURE:
    			return rating;
    		default:
    			return super.getRotation();
    	}
	}

    /*
     * Loads the stored rotation of pictures and videos in the background.
     */
    public void loadThumbnail() { 
    	// Only pictures and videos request their stored rotation. The lookup runs on the
    	// UIBACKGROUND scheduler and passes its result to a FloatCallback bound to this item.
    	MediaConstants.MediaType mediaType = getMediaType();
    	if ((MediaType.PICTURE == mediaType) || (MediaType.VIDEO == mediaType)) {
	    	MediaDatabase db = MediaDatabase.getInstance(AviaTheApp.getInstance());
	    	db.getRotation(this, new FloatCallback(this), CommandScheduler.UIBACKGROUND);
    	}
    }
}
