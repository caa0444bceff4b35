/*
 * Represents a Picasa album or listing of pictures and videos as a media container.
 * PopulateChildren selects a query runnable from the flow path and starts it on a fresh thread,
 * giving it this container together with the content resolver, context and audio interface. The
 * query's results come back through sourceCompleted or sourceCancelled, which inform the optional
 * status listener and set the completion flag. Only the Picasa grouping key and the album art are
 * stored here; the DLNA, USB and Facebook getters return null and their setters ignore their
 * argument.
 */
package com.selteza.android.structure;

import android.content.ContentResolver;
import android.content.Context;

import com.selteza.android.constants.Constants;
import com.selteza.android.playback.AudioSInterface;
import com.selteza.android.threads.MediaContentsSourceAllPicasa;
import com.selteza.android.threads.MediaContentsSourceAllPicasaAlbums;

public class MediaContainerPicasa extends MediaContainer {

	/**
	 * Picasa grouping key, written by setPicasaGroupingKey and returned by getPicasaGroupingKey.
	 */
	private String mGroupingKey = null;
	private String mSecondaryKey = null;

	/**
	 * Thumbnail reported by getThumbnail; remains null unless setAlbumArt assigns it.
	 */
	private String mAlbumArt = null;
	
	/**
	 * The other two constructors chain to this one, so all three fields go through the superclass
	 * setters.
	 */
	public MediaContainerPicasa(Constants.MEDIA_TYPE mediaType, String displayName, Constants.MEDIA_CONTAINER_TYPE containerType) {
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
    public void setPicasaGroupingKey(String mGroupingKey) {
        this.mGroupingKey = mGroupingKey;
    }
	
	@Override
    public String getPicasaGroupingKey() {
	    return mGroupingKey;
	}

	/**
	 * Creates an unnamed container whose media and container types are both UNKNOWN.
	 */
	public MediaContainerPicasa() {
	    this(Constants.MEDIA_TYPE.UNKNOWN, "", Constants.MEDIA_CONTAINER_TYPE.UNKNOWN);
	}
	
	/**
	 * Delegates with an empty display name, for callers that set the name afterwards.
	 */
	public MediaContainerPicasa(Constants.MEDIA_TYPE mediaType, Constants.MEDIA_CONTAINER_TYPE containerType) {
	    
	    this(mediaType, "" , containerType);
	}
	

    @Override
    public void PopulateChildren(Context context, AudioSInterface audioInt) {
        // The resolver is fetched before the thread starts and passed into the runnable.
        ContentResolver contentResolver = context.getContentResolver();

        // Flat "all" video and picture paths use the listing query, while album and single-album
        // paths use the album query. A flow path outside both groups starts nothing, so no
        // callback fires and the completion flag is not touched here.
        if(getFlowPath() == Constants.MEDIA_PATHS.ROOT_SOURCE_VIDEO_ALL ||
           getFlowPath() == Constants.MEDIA_PATHS.ROOT_SOURCE_PICTURE_ALL) {
            Thread picasaThread = new Thread(new MediaContentsSourceAllPicasa(this,
                    contentResolver, context, audioInt));
            // The thread runs on its own; PopulateChildren returns before any children are added.
            picasaThread.start();
        } else if (getFlowPath() == Constants.MEDIA_PATHS.ROOT_PICTURE_ALBUMS || 
                getFlowPath() == Constants.MEDIA_PATHS.ROOT_PICTURE_ALBUMS_ALBUM ||
                getFlowPath() == Constants.MEDIA_PATHS.ROOT_SOURCE_PICTURE_ALBUMS ||
                getFlowPath() == Constants.MEDIA_PATHS.ROOT_SOURCE_PICTURE_ALBUMS_ALBUM ||
                getFlowPath() == Constants.MEDIA_PATHS.ROOT_VIDEO_ALBUMS ||
                getFlowPath() == Constants.MEDIA_PATHS.ROOT_VIDEO_ALBUMS_ALBUM ||
                getFlowPath() == Constants.MEDIA_PATHS.ROOT_SOURCE_VIDEO_ALBUMS ||
                getFlowPath() == Constants.MEDIA_PATHS.ROOT_SOURCE_VIDEO_ALBUMS_ALBUM) {
            Thread picasaThread = new Thread(new MediaContentsSourceAllPicasaAlbums(
                    this, contentResolver, context, audioInt));
            picasaThread.start();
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
        return Constants.DEVICE_TYPE.PICASA;
    }

    @Override
    public void setFBGroupingKey(String mGroupingKey) {
        
    }

    @Override
    public String getFBGroupingKey() {
        return null;
    }
}
