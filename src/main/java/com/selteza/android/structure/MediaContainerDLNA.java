/*
 * Wraps a DLNA (UPnP) browse result as a media container that keeps the DIDL object and device it
 * came from. PopulateChildren builds a DLNAQueryWrapper and hands it this container's sub-item
 * list and the container itself, so the query can report back through sourceCompleted or
 * sourceCancelled. Both callbacks notify the optional status listener and set the completion flag.
 * Only the DLNA grouping and secondary keys are stored; the USB, Facebook and Picasa getters
 * return null and their setters discard the value.
 */
package com.selteza.android.structure;

import android.content.Context;

import com.selteza.android.constants.Constants;
import com.selteza.android.mediaplayer.DLNAHelper;
import com.selteza.android.playback.AudioSInterface;
import com.selteza.android.source.DLNAQueryWrapper;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.support.model.DIDLObject;

public class MediaContainerDLNA extends MediaContainer {

	private Device device;
	private DIDLObject didlObject;
	/**
	 * Album art URL or path returned by getThumbnail; it stays null until setalbumArt is called.
	 */
	protected String albumart = null;
	private String mGroupingKey = null;
	private String mSecondaryKey = null;

	/**
	 * A null DIDL object is accepted: the display name is then left at the superclass value, and
	 * getDisplayName falls back to it.
	 */
	public MediaContainerDLNA(DIDLObject didlObject, Device device) {
		this.didlObject = didlObject;
		if (didlObject != null)
			setDisplayName(didlObject.getTitle());
		this.device = device;
	}

	public void setalbumArt(String albumart) {
		this.albumart = albumart;
	}

	public DIDLObject getDidlObject() {
		return didlObject;
	}

	@Override
	public void PopulateChildren(Context context, AudioSInterface audioInt) {
		// On the genre, artist, album path the query runs against this container's own device,
		// even when a global source is selected.
		if (getFlowPath() == Constants.MEDIA_PATHS.ROOT_MUSIC_ALL_GENRES_GENRE_ARTIST_ALBUM) {
			DLNAQueryWrapper query = new DLNAQueryWrapper(context, audioInt);
			query.GetAudioByAlbumByArtistByGenre(DLNAHelper.upnpService,
					getDevice(), this.getSubItems(), 0L, this.getMediaType(),
					this);
		} else {
			DLNAQueryWrapper query = new DLNAQueryWrapper(context, audioInt);
			// A globally selected source overrides the device stored here, so a container built
			// for one device is browsed on the currently selected one.
			if (DLNAHelper.selectedSource != null)
				query.BrowseContainer(DLNAHelper.upnpService, this.getDidlObject(),
						getSubItems(), 0L, DLNAHelper.selectedSource.getDevice(), this);
			else
				query.BrowseContainer(DLNAHelper.upnpService, this.getDidlObject(),
						getSubItems(), 0L, this.getDevice(), this);
		}
	}

	@Override
	public Constants.DEVICE_TYPE getDeviceType() {
		return Constants.DEVICE_TYPE.DLNA;
	}

	@Override
	public String getDisplayName() {
		// Reads the title from the DIDL object on each call, so it reflects that object rather
		// than any later setDisplayName value.
		if (didlObject != null)
			return didlObject.getTitle();
		return super.getDisplayName();
	}

	@Override
	public Device getDevice() {
		return device;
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
	public void setFBGroupingKey(String mGroupingKey) {

	}

	@Override
	public String getFBGroupingKey() {
	    return null;
	}

	@Override
	public String getDLNAGroupingKey() {
		return mGroupingKey;
	}

	@Override
	public void setDLNAGroupingKey(String mGroupingKey) {
		this.mGroupingKey = mGroupingKey;
	}

	@Override
	public String getDLNASecondaryKey() {
		return mSecondaryKey;
	}

	@Override
	public void setDLNASecondaryKey(String mSecondaryKey) {
		this.mSecondaryKey = mSecondaryKey;
	}

	@Override
	public String getThumbnail() {
		return albumart;
	}

	/**
	 * Cancellation also sets the completion flag, so isSourceCompleted cannot tell a cancelled
	 * load from a finished one.
	 */
	@Override
	public void sourceCancelled() {
		if (mStatusListener != null) {
			mStatusListener.onPopulateCancelled();
		}

		mIsSourcesCompleted = true;
	}

	@Override
	public void sourceCompleted(String callID, int totalMatches) {
		if (mStatusListener != null) {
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
		// Returning false tells callers that children arrive later through the query callbacks,
		// not when PopulateChildren returns.
		return false;
	}

    @Override
    public void setPicasaGroupingKey(String mGroupingKey) {
        
    }

    @Override
    public String getPicasaGroupingKey() {
        return null;
    }
}
