/*
 * Base class for every browsable or playable entry. It holds the title and sort name, file path,
 * media type, browse root, a UUID, a thumbnail string, and UI flags such as enabled, checked,
 * expanded and favorite. Subclasses decide browsability and own the sub-item vector, and they may
 * override provider, display path, rotation and index. A thumbnail change notifies registered
 * Resettable listeners, which are held weakly in a transient map that is rebuilt after
 * deserialization. buildThumbnailRequest combines the path or thumbnail with rotation, provider
 * and the content-URI flag into an ImageRequest.
 */
package com.selteza.android.structure;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.ParcelUuid;

import com.selteza.android.constants.MediaConstants.BrowseRoot;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.constants.MediaConstants.SourceType;
import com.selteza.android.drawable.ThemeHandler;
import com.selteza.android.imagecache.ImageCacheManager.ScaleType;
import com.selteza.android.imagecache.ImageRequest;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.interfaces.Resettable;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;
import java.util.WeakHashMap;

public abstract class MediaObject implements Serializable {
    protected boolean enabled = true;
    /**
     * Package-private so that subclasses such as PicasaRootFolder can replace the vector directly.
     */
    Vector<MediaObject> subItems = new Vector<MediaObject>();
    MediaType mediaType = MediaType.UNKNOWN;
    private String title = null;
    private String filePath = null;
    private BrowseRoot flowPath = null;
    /**
     * A fresh random UUID is made for each new instance; it is kept across serialization and can
     * be replaced through setUuid.
     */
    private UUID uuid = UUID.randomUUID();
    protected boolean ready = false;

    /**
     * setTitle overwrites this, so a custom sort name must be set after the title to survive.
     */
    private String sortName = null;

    private boolean contentUri = false;
    private String thumbnail = null;

    /**
     * The WeakHashMap works as a weak set: keys are the listeners and the values are placeholder
     * Objects. A listener referenced nowhere else can drop out without being removed.
     */
    private transient Map<Resettable, Object> listeners = new WeakHashMap<Resettable, Object>();

    private boolean delayedLoadThumbnail = false;

    private boolean expanded = false;

    public boolean favorite = false;
    public boolean playable = false;
    public boolean selectable = false;
    public boolean fromCache = false;

    private int index = 0;

    private int loadCount = 0;

    /**
     * -1 means no sort order has been assigned.
     */
    private int sortOrder = -1;

    private int count = 0;

    protected boolean checked = false;

    /**
     * -1 marks the depth as unset; getFolderDepthLevel then reports 0.
     */
    private int folderDepthLevel = -1;

	public boolean isReady2() {
        return ready;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isEnabled2() {
        return enabled;
    }

    /**
     * Subclasses returning false make a disabled object stay disabled, because setEnabled checks
     * this only while enabled is false.
     */
    public boolean isToggleable() {
        return true;
    }

	public abstract boolean isBrowsable();
	
	public BrowseRoot getFlowPath() {
		return flowPath;
	}

    public boolean isContentUri() {
        Logger.logPair("isContentUri", contentUri);

        return contentUri;
    }

	/**
	 * Any media type without its own case, including the UNKNOWN default, gets the folder icon.
	 */
	public int getIconResource() {
		int resource = 0;
		switch (mediaType) {
		case AUDIO:
			resource = R.drawable.btn_my_music;
			break;
		case VIDEO:
			resource = R.drawable.btn_my_videos;
			break;
		case PICTURE:
			resource = R.drawable.btn_my_photos;
			break;
        case PLAYLIST:
            resource = R.drawable.btn_my_playlist;
            break;
        case DISC:
            resource = R.drawable.btn_my_disc;
            break;
		default:
			resource = R.drawable.btn_folder;
			break;
		}
		return resource;
	}
	
	/**
	 * Same mapping as getIconResource, but the drawable is resolved through ThemeHandler using
	 * MainActivity's app context, so that context must already exist.
	 */
	public Drawable getIcon() {
		Drawable resource = null;
		switch (mediaType) {
		case AUDIO:
			resource = ThemeHandler.getInstance(MainActivity.getAppContext()).getDrawable(R.drawable.btn_my_music);
			break;
		case VIDEO:
			resource = ThemeHandler.getInstance(MainActivity.getAppContext()).getDrawable(R.drawable.btn_my_videos);
			break;
		case PICTURE:
			resource = ThemeHandler.getInstance(MainActivity.getAppContext()).getDrawable(R.drawable.btn_my_photos);
			break;
        case PLAYLIST:
            resource = ThemeHandler.getInstance(MainActivity.getAppContext()).getDrawable(R.drawable.btn_my_playlist);
            break;
        case DISC:
            resource = ThemeHandler.getInstance(MainActivity.getAppContext()).getDrawable(R.drawable.btn_my_disc);
            break;
		default:
			resource = ThemeHandler.getInstance(MainActivity.getAppContext()).getDrawable(R.drawable.btn_folder);
			break;
		}
		return resource;		
	}
	
	public String getFilePath() {
		return filePath;
	}
	
	/**
	 * Each call wraps the same UUID in a new ParcelUuid.
	 */
	public ParcelUuid getParcelUuid() {
		return new ParcelUuid(uuid);
	}

    public boolean isDelayedLoadThumbnail() {
        return delayedLoadThumbnail;
    }

    public int getIndex() {
        return index;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public int getFolderDepthLevel() {
        if (folderDepthLevel < 0) {
            Logger.logError("folderDepthLevel not set, returning 0.");
            return 0;
        }

        return folderDepthLevel;
    }

    /**
     * Builds an image request for this object. Pictures use their file unless
     * the requested size is small; otherwise the thumbnail is used if present.
     */
    public ImageRequest buildThumbnailRequest(int width, int height, ScaleType scaleType, boolean highPriority) {
        String path = null;
        if (getMediaType() == MediaType.PICTURE) {
            path = getFilePath();
        }
        // Only pictures start from their file path, and the thumbnail replaces it only when both
        // sides are under 400. For example, a picture requested at 300x300 uses its thumbnail if
        // it has one, but at 300x500 it keeps the full file. Non-pictures always use the
        // thumbnail.
        if (path == null || (height < 400 && width < 400)) {
            String thumbnailPath = getThumbnail();
            if (thumbnailPath != null) {
                path = thumbnailPath;
            }
        }
        // With neither a path nor a thumbnail there is nothing to load, and callers get null.
        if (path == null) {
            return null;
        }
        // Sideways rotations swap the requested dimensions.
        if (getRotation() != 90.0f && getRotation() != 270.0f) {
            return newThumbnailRequest(path, width, height, scaleType, highPriority);
        }
        // For example, an item rotated 90 degrees that is asked for at 320x180 gets a 180x320
        // request. The base class returns -1 for rotation and never swaps.
        return newThumbnailRequest(path, height, width, scaleType, highPriority);
    }

    /**
     * Subclasses can override this to change how the request is built; the base passes the
     * provider, rotation, content-URI and expanded flags of this object.
     */
    protected ImageRequest newThumbnailRequest(String path, int width, int height, ScaleType scaleType, boolean highPriority) {
        return new ImageRequest(path, width, height, scaleType, getMediaType(), getProvider(), getRotation(),
                isContentUri(), null, highPriority, isExpanded());
    }

	/**
	 * Overridden by concrete classes.
	 */
	public SourceType getProvider() {
		return SourceType.USB;
	}

	/**
	 * @param context in here for subclasses
	 * @return appropriate index
	 */
	public int getIndexFor(Context context) {
		// The base class ignores the context.
		return index;
	}

    /**
     * Default is to return getFilePath().
     * @param makeUrl ignored in base class.
     * @return String for URI.
     */
    public String getDisplayPath(boolean makeUrl) {
        return getFilePath();
    }


	public String toString() {
		StringBuilder sb = new StringBuilder("MediaObject{");
		sb.append("flowPath=").append(flowPath);
		sb.append(", mMediaType=").append(mediaType);
		// Prints null instead of throwing if a subclass has left subItems null.
		if (subItems != null)
			sb.append(", mSubItems.size=").append(subItems.size());
		else
			sb.append(", mSubItems=null");
		sb.append('}');
		return sb.toString();
	}
	
	public String getDescription() {
		return null;
	}
	
	/**
	 * Resets the mSubItems vector.
	 */
	public abstract void resetSubItems();
	/**
	 * Gets the list of sub items.
	 *  
	 * @return the current mSubItems value
	 */
    public abstract Vector<MediaObject> getSubItems();
    
    /**
     * A no-op in the base class.
     */
    public void setAspectRatio(float aspectRatio) {
    	
    }
	
	public void setMediaType(MediaType mediaType) {
		this.mediaType = mediaType;
	}

	public MediaType getMediaType() {
		return mediaType;
	}
	
	public void setTitle(String title) {
		this.title = title;
		// Resets the sort name to the title, discarding any earlier setSortName value.
		this.sortName = title;
	}
	
	public String getTitle() {
		return title;
	}

	/**
	 * The base class ignores ip and port and stores the path unchanged.
	 */
	public void setFilePathWithHost(String path, String ip, int port) {
        Logger.logDebug("WARNING: You probably didn't want to call this base class definition of setFilePath.");

		setFilePath(path);
	}

    // Set the file path to the object.
	public void setFilePath(String path) {
		this.filePath = path;
	}

	public void setUuid(ParcelUuid uuid) {
		// The argument must be non-null, since its UUID is read directly.
		this.uuid = uuid.getUuid();
	}
	
	public void setFlowPath(BrowseRoot flowPath) {
		this.flowPath = flowPath;
	}

    public void addListener(Resettable list) {
        // Locks on this, the same lock notifyListeners takes for its snapshot.
        synchronized (this) {
            listeners.put(list, new Object());
        }
    }

    public void removeListener(Resettable list) {
        synchronized (this) {
            listeners.remove(list);
        }
    }

    /**
     * Default deserialization skips the transient map. Because field initializers of a
     * serializable class do not run on deserialization, listeners would be null. The map is
     * recreated empty here, and earlier listeners are not restored.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        listeners = new WeakHashMap<Resettable, Object>();
    }
    
    private void notifyListeners() {
    	// Make a clone of listeners while we are locked, and then
    	// iterate with this copy.
        ArrayList<Resettable> list = null;
        synchronized (this) {
            list = new ArrayList<Resettable>(listeners.keySet());
        }
        // reset() runs outside the lock, so a listener may add or remove itself during the
        // callback without touching the set being iterated.
        for (Resettable r : list) {
            r.reset();
        }
    }

    static protected String withHostPort(String stuff, String ip, int port) {
        String oldUrl = stuff;
        String newUrl = stuff;
        if (stuff != null && ip != null && port != 0 && ip.length() != 0) {
            Uri picUri = Uri.parse(stuff);
            Uri modUri = picUri.buildUpon().encodedAuthority(ip + ":" + port).build();
            newUrl = modUri.toString();
            Logger.logVerbose("Before: " + oldUrl + "; After: " + newUrl);
        }
        else {
            Logger.logVerbose("Nothing good to fix up with. Returning original.");
        }

        return newUrl;
    }

    /**
     * Sets the Thumbnail URI without prepending the host:port.
     * @param url URL for the thumbnail.
     * @param ip address of the server.
     * @param port Port of the server.
     */
    public void setThumbnailWithHost(String url, String ip, int port) {
        Logger.logPair("thumbnail", url);
        Logger.logPair("host", ip);
        Logger.logPair("port", port);

        // The base class ignores ip and port and logs a warning whenever either is supplied.
        if (ip != null || port != 0) {
            Logger.logDebug("WARNING: You probably didn't want to call this base class definition of setThumbnail.");
        }

        setThumbnailPath(url);
    }

    public void setThumbnail(String thumbnail, boolean fromCache) {
        Logger.logPair("thumbnail", thumbnail);
        // fromCache is updated on every call, even when the thumbnail value stays the same.
        this.fromCache = fromCache;
        if (this.thumbnail != thumbnail) {
            // Listeners are notified only on a real change. For example, setting "a" over an equal
            // "a" does nothing, while null to "a" or "a" to null notifies.
            if (this.thumbnail == null || thumbnail == null || (!this.thumbnail.equals(thumbnail))) {
                this.thumbnail = thumbnail;
                notifyListeners();
            }
        }
    }

    public void setReady(boolean ready) {
    	this.ready = ready;
    }
    
    public void setThumbnailPath(String thumbnail) {
        setThumbnail(thumbnail, false);
    }
    
   
	/**
	 * Get the image URL for Thumbnail.
	 */
	public String getThumbnail() {
        Logger.logPair("mThumbnail", thumbnail);
		return thumbnail;
	}

    public float getRotation() { return -1; }

	public String getSortName()	{
		return sortName;
	}

	public void setSortName(String sortName) {
		this.sortName = sortName;
	}

	public void setDelayedLoadThumbnail(boolean value) {
        Logger.logPair("delayedLoadThumbnail", value);

        boolean oldValue = delayedLoadThumbnail;
        delayedLoadThumbnail = value;

        // Only a change from true to false while no thumbnail is set notifies, which lets
        // listeners start a load that was held back.
        if ((oldValue == true) && (value == false)) {
            // Set to false, can load.
            if (thumbnail == null) {
                notifyListeners();
            }
        }
	}

	public void setExpanded(boolean value) {
		expanded = value;
	}

	public void setContentUri(boolean value) {
		contentUri = value;
	}

    /**
     * The base class ignores the context.
     */
    public void setIndex(Context context, int index) {
        this.index = index;
    }

    public void incrementLoadCount(Context context) {
        // loadCount is only incremented here and is never read in the shown code.
        loadCount++;
    }

    /**
     * Whether the object is enabled.  Usually true.
     * @param enabled
     */
    public void setEnabled(boolean enabled) {
        // For example, an enabled object can always be disabled. Once disabled, it can be
        // re-enabled only if isToggleable() returns true.
        if (!this.enabled) {
            if (!isToggleable()) {
                // You can't toggle
                return;
            }
        }

        this.enabled = enabled;
    }

    public void setSortOrder(int value) {
        this.sortOrder = value;
    }

    public void setChecked(boolean value) {
        this.checked = value;
    }

    public void setIndexValue(int value) {
        index = value;
    }

    public int getSize() {
        return -1;
    }

    public void setFolderDepthLevel(int value) {
        // A negative value is logged and ignored, so once a depth is set it cannot return to the
        // unset -1 state.
        if (value < 0) {
            Logger.logError(String.format("setFolderDepthLevel called with %d, ignored.", value));
            return;
        }

        folderDepthLevel = value;
    }
}
