/*
 * Base for media containers: objects that hold sub-items and are never playable themselves. It
 * keeps the container type, a playlist ID, a population-status listener and a completion flag, and
 * lazily creates the sub-item vector. Two containers are equal when their display names match.
 * Bitmap and bitmap-ID lookups go to the shared ImageManager, passing this object's media type,
 * device type, rotation, content-URI flag and container type. Subclasses decide when population is
 * complete or cancelled and store the per-source grouping keys.
 */
package com.selteza.android.structure;

import android.content.Context;
import android.graphics.Bitmap;

import com.selteza.android.cache.ImageManager;
import com.selteza.android.constants.Constants;
import com.selteza.android.mediaplayer.interfaces.IMediaContainer;
import com.selteza.android.mediaplayer.interfaces.IMediaContainerPopulationStatusListener;

import java.util.Vector;

import org.fourthline.cling.model.meta.Device;

/**
 * This MediaContainer class is the parent class for all container type
 *
 */
public abstract class MediaContainer  extends MediaObject implements IMediaContainer {
    private Constants.MEDIA_CONTAINER_TYPE mMediaContainerType;
    
    /**
     * Stays -1 until setmPlayListID is called.
     */
    private int mPlayListID = -1;
    protected IMediaContainerPopulationStatusListener mStatusListener = null;
    /**
     * Cleared whenever setLoadingUI(true) starts a new load, so an earlier completion is not
     * carried into the next one.
     */
    protected boolean mIsSourcesCompleted = false;

    protected void setMediaContainerType(Constants.MEDIA_CONTAINER_TYPE type){
    	mMediaContainerType = type;
    }
    
    /**
     * Allow the caller to be notified about the status of containers population.
     */
    @Override
    public void setMediaContainerPopulationStatusListener(IMediaContainerPopulationStatusListener listener)
    {
        mStatusListener = listener;
    }
    
    @Override
    public IMediaContainerPopulationStatusListener getMediaContainerPopulationStatusListener() {
        return mStatusListener;
    }

    public Constants.MEDIA_CONTAINER_TYPE getMediaContainerType() {
        return mMediaContainerType;
    }
     
    @Override
    public void resetSubItems() {
    	// Replaces the list with a new empty vector rather than clearing it, so a caller still
    	// holding the old vector keeps its contents.
    	mSubItems = new Vector<MediaObject>();
    }
    
    @Override
    public Vector<MediaObject> getSubItems() { 
    	// Lazy creation means getSubItems never returns null, even if resetSubItems was never
    	// called.
    	if (mSubItems == null){
    		resetSubItems();
    	} 
    	return mSubItems;
    }
    

	@Override
	public boolean isPlayableMedia() {
		return false;
	}
	
	/**
	 * Always null for containers, so callers that reach a device through a MediaObject must handle
	 * this case.
	 */
	public Device getDevice() {
        // A container has no device associated with it
		return null;
	}
	   
    @Override
    public boolean equals(Object obj) {
    	boolean retval = false;

    	if (this == obj) {
    		retval = true;
    	} else if (obj != null) {
    		try{
	    		// A failed cast is caught below and leaves retval false, so a container never
	    		// equals an object of another type.
	    		final MediaContainer other = (MediaContainer) obj;
	    		// Compares display names only: two different containers named the same are equal.
	    		retval = this.getDisplayName().equals(other.getDisplayName());
    		} catch(ClassCastException e) {
    			//obj cannot be cast into MediaContainer, above method will only be true if both obj type and 'this' type are same
    		}
    	}
    	return retval;
    }
    
    @Override
    public void setLoadingUI(boolean loadingUI_){
    	this.loadingUI = loadingUI_;
    	// Only turning loading on resets the completion flag; turning it off leaves the flag as it
    	// is.
    	if(loadingUI_)
    		mIsSourcesCompleted = false;
    }
    
	@Override
	public abstract boolean isSourceCompleted();

	@Override
	public abstract void sourceCompleted(String sourceID, int medCount);
	
    // group key from DLNA server
    public abstract String getDLNAGroupingKey();
    public abstract void   setDLNAGroupingKey(String key);
	
    public abstract String getDLNASecondaryKey();
    public abstract void   setDLNASecondaryKey(String key);
    
    // group key from FB
    public abstract String getFBGroupingKey();
    public abstract void   setFBGroupingKey(String key);
    
    // group key from Picasa
    public abstract String getPicasaGroupingKey();
    public abstract void   setPicasaGroupingKey(String key);

    // group key from USB source
    public abstract String getUSBGroupingKey();
    public abstract void   setUSBGroupingKey(String key);

    public abstract String getUSBSecondaryKey();
    public abstract void   setUSBSecondaryKey(String key);
    
    @Override
    public abstract void sourceCancelled();

	public int getmPlayListID() {
		return mPlayListID;
	}

	public void setmPlayListID(int mPlayListID) {
		this.mPlayListID = mPlayListID;
	}
	
	@Override
	public Bitmap getBitmap(Context context, String path, int desiredHeight, int desiredWidth, 
			ImageManager.SCALE_METHOD scaler, boolean asyncLoad, boolean display) {
		// Uses the application context, not the caller's context, to get the shared ImageManager
		// instance.
		ImageManager im = ImageManager.instance(context.getApplicationContext());
		
		return im.getBitmap(path, desiredHeight, desiredWidth, 
				  scaler, asyncLoad, this.getMediaType(), this.getDeviceType(), 
                  this.getRotation(), display, isContentUri(), mMediaContainerType);
	}
	
	@Override
	public String getBitmapID(Context context, String path, int desiredHeight, int desiredWidth, 
			 ImageManager.SCALE_METHOD scaler) {
		ImageManager im = ImageManager.instance(context.getApplicationContext());
		
		// Uses the same inputs as getBitmap except asyncLoad and display, so those two flags
		// cannot change the returned ID.
		return im.getBitmapID(path, desiredHeight, desiredWidth, 
				scaler, this.getDeviceType(), 
                this.getRotation(), isContentUri(), 
                this.getMediaType(), 
                mMediaContainerType);
	}
}
