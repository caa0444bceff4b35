/*
 * Abstract base for device-backed media sources. Beside the MediaObject state, it keeps a list
 * index, an item kind, a callback listener, an identifier and a subtitle. The kind set through
 * setCallback(ItemKind) feeds both thumbnail requests and getSize, which picks a drawable resource
 * by kind and media type and otherwise defers to the superclass. Subclasses supply the url, path
 * and id setters, getPath and notifyListeners. Two sources are equal when their identifier, with
 * null read as empty, joined to their title gives the same text.
 */
package com.selteza.android.structure;

import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.interfaces.Callback;
import com.selteza.android.mediaplayer.interfaces.PlayerController;
import com.selteza.android.imagecache.ImageCacheManager.ScaleType;
import com.selteza.android.imagecache.ImageRequest;
import com.selteza.android.constants.MediaConstants.BrowseRoot;
import com.selteza.android.constants.MediaConstants.ItemKind;
import com.selteza.android.constants.MediaConstants.MediaType;

import java.io.Serializable;
import java.util.Vector;

import org.jupnp.model.meta.Device;

public abstract class DeviceSource extends MediaObject implements PlayerController, Identifiable, Serializable {
	
	/**
	 * Starts at -1 and stays there until setIndex is called; getIndex2 returns it as is.
	 */
	private int index = -1;
	private ItemKind kind;	
	/**
	 * Transient, so it is null after deserialization until setCallback(Callback) runs again.
	 */
	protected transient Callback listener = null;
	protected boolean loaded = false;
	private String identifier = null;
	/**
	 * Never null, because setSubtitle maps null to the empty string.
	 */
	private String subtitle = "";
	
	@Override
    protected ImageRequest newThumbnailRequest(String url, int width, int height, ScaleType crop, boolean overlay) {
    	// Passes the kind through, which is null if setCallback(ItemKind) was never called.
    	return new ImageRequest(url, width, height, crop, getMediaType(), getProvider(), 
    			getRotation(), isContentUri(), kind, overlay, isExpanded());
    }
	
	public abstract void setUrl(String url);
	public abstract void setPath(String path);
	public abstract void setId(String id);
	
	@Override
	public String getIdentifier() { return identifier; }
	public void setIdentifier(String serializedDevice) {
		identifier = serializedDevice;
	}
	@Override
	public void setReady(boolean isReady) {
		// Becoming ready clears loaded. Setting false leaves loaded unchanged.
		ready = isReady;
		if (ready)
			loaded = false;
	}
	
	public void setIndex(int i) { index = i; }
	public void setCallback(ItemKind k) { kind = k; }
	public ItemKind getType() { return kind; }
	
	@Override
	public void setCallback(Callback callback) {
		this.listener = callback;
	}
	
	@Override
	public Vector<MediaObject> getSubItems() {
		return subItems;
	}
			
	public void setSubtitle(String s) {
		if (s == null)
			subtitle = "";
		else
			subtitle = s;
	}
	
	// Two sources are equal when identifier and title match
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// An argument that is not a DeviceSource fails the cast and yields false.
		try {
			DeviceSource other = (DeviceSource) obj;
			// A null identifier counts as "", so a null identifier with title "TV" equals an empty
			// identifier with title "TV".
			String thisText = getIdentifier() == null ? "" : getIdentifier();
			thisText += getTitle();
			String thatText = other.getIdentifier() == null ? "" : other.getIdentifier();
			thatText += other.getTitle();
			return thisText.equals(thatText);
		}
		catch (ClassCastException e) {
			return false;
		}
		catch (NullPointerException e) {
			return false;
		}		
	}

	@Override
	public boolean isBrowsable() {
		return false;
	}
	
	public Device getDevice() { return null; }
	public abstract String getPath();
	public abstract String notifyListeners();
	public int getIndex2() { return index; }
	
	/**
	 * Returns a drawable resource id, not a count. For example, ALBUM with AUDIO gives
	 * btn_my_music_albums, while ALBUM with VIDEO matches no inner branch and reaches
	 * super.getSize(). ARTIST and GENRE map only for AUDIO.
	 */
	@Override
	public int getSize() {
		if (getType() == ItemKind.DATE)
			return R.drawable.btn_by_date;
		else if (getType() == ItemKind.FOLDER)
			return R.drawable.btn_folder;
		else if (getType() == ItemKind.ALBUM) {
			if (getMediaType() == MediaType.AUDIO)
				return R.drawable.btn_my_music_albums;
			else if (getMediaType() == MediaType.PICTURE)
				return R.drawable.btn_my_photo_albums;
		}
		else if (getType() == ItemKind.ARTIST) {
			if (getMediaType() == MediaType.AUDIO)
				return R.drawable.btn_my_music_artists;
		}
		else if (getType() == ItemKind.GENRE) {
			if (getMediaType() == MediaType.AUDIO)
				return R.drawable.btn_my_music_genres;
		}
		else if (getType() == ItemKind.PLAYLIST)
			return R.drawable.btn_my_playlist;
		else if (getFlowPath() == BrowseRoot.ROOT_VIDEO_TUTORIAL)
			return R.drawable.btn_tutorial;
		return super.getSize();
	}
	
	@Override
	public void resetSubItems() {
		// Replaces the list instead of clearing it, so a Vector obtained earlier from getSubItems
		// keeps its old contents.
		subItems = new Vector<MediaObject>();
	}
	
	public String getSubtitle() {
		return subtitle;
	}
	
}
