/*
 * Keeps a media container whose children are loaded by a MediaContentsSeltezaCollection runnable
 * on a new background thread, given this container, the content resolver, the context and the
 * callback. Completion and cancellation each notify the status listener if one is set, then mark
 * the source completed. The USB, DLNA, FB and Picasa grouping-key accessors store nothing and
 * return null.
 */
package com.selteza.android.structure;

import android.content.ContentResolver;
import android.content.Context;

import com.selteza.android.constants.Constants.MEDIA_CONTAINER_TYPE;
import com.selteza.android.constants.Constants.MEDIA_TYPE;
import com.selteza.android.playback.AudioSInterface;
import com.selteza.android.threads.MediaContentsSeltezaCollection;

public class MediaContainerSeltezaCollection extends MediaContainer {

	/**
	 * Stays null until setContainerMediaType is called, because the constructors set the media
	 * type through setMediaType and never touch this field.
	 */
	private MEDIA_TYPE mContainerMediaType = null;
	
	public MediaContainerSeltezaCollection(MEDIA_TYPE type, String name, MEDIA_CONTAINER_TYPE containerType) {
		super();
		setMediaType(type);
		setDisplayName(name);
		setMediaContainerType(containerType);
	}
	
	
	/**
	 * Falls back to UNKNOWN media and container types with an empty display name.
	 */
	public MediaContainerSeltezaCollection() {
		this(MEDIA_TYPE.UNKNOWN, "", MEDIA_CONTAINER_TYPE.UNKNOWN);
	}
	public MediaContainerSeltezaCollection(MEDIA_TYPE type, MEDIA_CONTAINER_TYPE containerType) {
		this(type, "", containerType);
	}

	
	/**
	 * Returns as soon as the loader thread starts, so children arrive later;
	 * populatesChildrenImmediately returning false matches this.
	 */
	@Override
	public void PopulateChildren(Context context, AudioSInterface callback) {
		ContentResolver cr = context.getContentResolver();
		Thread pThread = new Thread (new MediaContentsSeltezaCollection(this, cr, context, callback));
		pThread.start();
	}


	@Override
	public void setUSBGroupingKey(String key) {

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
	public void setUSBSecondaryKey(String key) {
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
	public void setDLNAGroupingKey(String key) {
		
	}
	@Override
	public void setDLNASecondaryKey(String key) {
		
	}

	
	@Override
	public void sourceCancelled() {
		// The listener runs before the flag is set, so a listener that calls isSourceCompleted
		// from inside this callback still sees the earlier value.
		if (mStatusListener != null)
			mStatusListener.onPopulateCancelled();
		mIsSourcesCompleted = true;
	}
	@Override
	public void sourceCompleted(String deviceid, int numResults) {
		if (mStatusListener != null) {
			mStatusListener.onPopulateCompleted();
		}
		// Either completion or cancellation leaves isSourceCompleted true.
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
	public MEDIA_TYPE getContainerMediaType() {
		return mContainerMediaType;
	}
	public void setContainerMediaType(MEDIA_TYPE containerMediaType) {
		this.mContainerMediaType = containerMediaType;
	}
	@Override
	public void setFBGroupingKey(String key) {
	}
	
	@Override
	public String getFBGroupingKey() {
		return null;
	}
	
	
	@Override
	public void setPicasaGroupingKey(String key) {
		
	}
	
	@Override
	public String getPicasaGroupingKey() {
		return null;
	}
}
