/*
 * Represents a Facebook album or listing of pictures and videos as a media container.
 * PopulateChildren chooses a query runnable from the current flow path, then starts it on a new
 * thread, passing this container, the content resolver, the context and the audio interface.
 * Results are signalled through sourceCompleted or sourceCancelled, and each of them notifies the
 * optional status listener and marks the container complete. Only the Facebook grouping key and
 * the album art are stored; the DLNA, USB and Picasa getters return null and their setters discard
 * the value.
 */
package com.selteza.android.structure;

import android.content.ContentResolver;
import android.content.Context;

import com.selteza.android.constants.Constants;
import com.selteza.android.playback.AudioSInterface;
import com.selteza.android.threads.MediaContentsSourceAllFB;
import com.selteza.android.threads.MediaContentsSourceAllFBAlbums;

public class MediaContainerFB extends MediaContainer {

	/**
	 * Facebook grouping key, set through setFBGroupingKey and read back by getFBGroupingKey.
	 */
	private String mGroupingKey = null;
	private String mSecondaryKey = null;

	/**
	 * Thumbnail returned by getThumbnail; null until setAlbumArt is called.
	 */
	private String mAlbumArt = null;
	
	/**
	 * Every other constructor delegates here, so the media type, name and container type are
	 * always set through the superclass setters.
	 */
	public MediaContainerFB(Constants.MEDIA_TYPE mediaType, String displayName, Constants.MEDIA_CONTAINER_TYPE containerType) {
		setMediaType(mediaType);
		setDisplayName(displayName);
		setMediaContainerType(containerType);
	}
	
	@Override
	public String getThumbnail() {
	    return mAlbumArt;
	}
	
	public void setAlbumArt(String thumbnail) {
	    mAlbumArt = thumbnail;
	}
	
	@Override
    public void setFBGroupingKey(String mGroupingKey) {
        this.mGroupingKey = mGroupingKey;
    }
	
	@Override
    public String getFBGroupingKey() {
	    return mGroupingKey;
	}
	
	/**
	 * Builds a placeholder with UNKNOWN media and container types and an empty display name.
	 */
	public MediaContainerFB() {
	    this(Constants.MEDIA_TYPE.UNKNOWN, "", Constants.MEDIA_CONTAINER_TYPE.UNKNOWN);
	}
	
	/**
	 * Same as the three-argument constructor with an empty display name, for containers whose name
	 * is filled in later.
	 */
	public MediaContainerFB(Constants.MEDIA_TYPE mediaType, Constants.MEDIA_CONTAINER_TYPE containerType) {
	    
	    this(mediaType, "" , containerType);
	}
	

    @Override
    public void PopulateChildren(Context context, AudioSInterface audioInt) {
        // The resolver is obtained on the calling thread and handed to the worker runnable.
        ContentResolver contentResolver = context.getContentResolver();

        // The two "all" paths use the flat listing query, and the album paths, including
        // single-album paths, use the album query. Any other flow path starts no thread, and
        // nothing in this method sets the completion flag.
        if(getFlowPath() == Constants.MEDIA_PATHS.ROOT_SOURCE_VIDEO_ALL ||
           getFlowPath() == Constants.MEDIA_PATHS.ROOT_SOURCE_PICTURE_ALL) {
            // Create and start a new Fb query thread.
            Thread fbThread = new Thread(new MediaContentsSourceAllFB(this, contentResolver, context, audioInt));
            // start returns at once; the sub-items are filled on the new thread while the caller
            // continues.
            fbThread.start();
        } else if (getFlowPath() == Constants.MEDIA_PATHS.ROOT_PICTURE_ALBUMS || 
                getFlowPath() == Constants.MEDIA_PATHS.ROOT_PICTURE_ALBUMS_ALBUM ||
                getFlowPath() == Constants.MEDIA_PATHS.ROOT_SOURCE_PICTURE_ALBUMS ||
                getFlowPath() == Constants.MEDIA_PATHS.ROOT_SOURCE_PICTURE_ALBUMS_ALBUM ||
                getFlowPath() == Constants.MEDIA_PATHS.ROOT_VIDEO_ALBUMS ||
                getFlowPath() == Constants.MEDIA_PATHS.ROOT_VIDEO_ALBUMS_ALBUM ||
                getFlowPath() == Constants.MEDIA_PATHS.ROOT_SOURCE_VIDEO_ALBUMS ||
                getFlowPath() == Constants.MEDIA_PATHS.ROOT_SOURCE_VIDEO_ALBUMS_ALBUM) {
            // Create and start a new Fb query thread.
            Thread fbthread = new Thread(new MediaContentsSourceAllFBAlbums(this, contentResolver, context, audioInt));
            fbthread.start();
        }
    }

    @Override
    public String getDLNAGroupingKey() {
        return null;
    }

    @Override
    public String getDLNASecondaryKey() {
        return null;
    }

    @Override
    public void setDLNAGroupingKey(String mGroupingKey) {

    }

    @Override
    public void setDLNASecondaryKey(String mSecondaryKey) {

    }

    @Override
    public String getUSBGroupingKey() {
        return null;
    }

    @Override
    public String getUSBSecondaryKey() {
        return null;
    }

    @Override
    public void setUSBGroupingKey(String mGroupingKey) {

    }

    @Override
    public void setUSBSecondaryKey(String mSecondaryKey) {

    }

    @Override
    public void sourceCancelled() {
        if(mStatusListener != null) {
            mStatusListener.onPopulateCancelled();
        }

        mIsSourcesCompleted = true;
    }

    @Override
    public void sourceCompleted(String callID, int totalMatches) {
        if(mStatusListener != null) {
            mStatusListener.onPopulateCompleted();
        }

        mIsSourcesCompleted = true;
    }

    @Override
    public boolean isSourceCompleted() {
        return mIsSourcesCompleted;
    }

    @Override
    public boolean populatesChildrenImmediately() {
        return false;
    }

    @Override
    public Constants.DEVICE_TYPE getDeviceType() {
        return Constants.DEVICE_TYPE.FACEBOOK;
    }

    @Override
    public void setPicasaGroupingKey(String mGroupingKey) {
        
    }

    @Override
    public String getPicasaGroupingKey() {
        return null;
    }
}
