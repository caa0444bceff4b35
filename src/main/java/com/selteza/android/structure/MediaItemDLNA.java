/*
 * Holds the DLNA state shared by audio, image and video items: the server's UDN, an id string and
 * a container id. toJson and writeToParcel emit the last two through notifyListeners and
 * getContainerId. createFromDidl maps a parsed DIDL item to the matching subclass and stamps it
 * with the device's UDN, which getHash needs; without a UDN the hash is null.
 */
package com.selteza.android.structure;

import android.net.Uri;

import com.selteza.android.constants.MediaConstants.SourceType;
import com.selteza.android.dlnaserver.HexDigest;
import com.selteza.android.logging.Logger;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import org.jupnp.model.meta.Device;
import org.jupnp.support.model.item.AudioItem;
import org.jupnp.support.model.item.ImageItem;
import org.jupnp.support.model.item.Item;
import org.jupnp.support.model.item.VideoItem;

/**
 * Base class for media items that come from a DLNA server.
 */
public abstract class MediaItemDLNA extends MediaItem
{
    private String idString = null;
    private String containerId = null;
    private String udn = null;

    public MediaItemDLNA() {
        super();
    }
    
    /**
     * Matches by substring of the DIDL class value, checking image, then video, then audio, so
     * derived classes whose value extends a parent's still match. A null item or an unrecognised
     * class yields null. A null device leaves udn unset, so getHash returns null for that item.
     */
    public static MediaItemDLNA createFromDidl(Item item, Device device) {
    	MediaItemDLNA toRet = null;
    	if(item != null) {
            String classType = item.getClazz().getValue();
            if(classType.contains(ImageItem.CLASS.getValue())) {
                toRet = new MediaItemDLNAImage((ImageItem)item);
            } else if(classType.contains(VideoItem.CLASS.getValue())) {
                toRet = new MediaItemDLNAVideo((VideoItem)item);
            } else if(classType.contains(AudioItem.CLASS.getValue())) {
                toRet = new MediaItemDLNAAudio((AudioItem)item);
            }

            if (toRet != null){
                if (device != null){
                    toRet.setUdn(device.getIdentity().getUdn().getIdentifierString());
                } else {
                    Logger.logWarning("Null device passed to constructor.");
                }
            } else {
                Logger.logWarning("Failed to create an item.");
            }
    	}
    	
    	return toRet;
    }

	@Override
	public void setThumbnailWithHost(String host, String url, int port) {
		setThumbnailPath(withHostPort(host, url, port));
	}

	@Override
	public void setFilePathWithHost(String host, String url, int port) {
		setFilePath(withHostPort(host, url, port));
	}
	
	public void setIdString(String idStringIn) { idString = idStringIn; }

	public void setContainerId(String containerIdIn) { containerId = containerIdIn; }

    public void setUdn(String udnIn) { udn = udnIn; }
	
	@Override
	public String notifyListeners() { return idString; }
	
	@Override
	public String getContainerId() { return containerId; }
		
	/**
	 * Writes -1 as the source index for every DLNA item.
	 */
	@Override public int getSourceIndex() {
		return -1;
	}

	@Override
	public SourceType getProvider() {
		return SourceType.DLNA;
	}
	
	/**
	 * Hashes the UDN plus only the path part of the file URL, so the same item served from another
	 * host, port or query string keeps the same hash.
	 */
	public String getHash() throws UnsupportedEncodingException, NoSuchAlgorithmException {
		if(udn == null) return null;
		Uri callUrl = Uri.parse(getFilePath());
		return HexDigest.sha1Hex(udn + callUrl.getPath());
	}
}
