/*
 * Represents one UPnP media server as an in-memory source, keyed by the UDN string in deviceId.
 * The live Device is never stored: getDevice looks it up through the DeviceManager singleton on
 * every call, so the title, display name and thumbnail follow what the manager currently holds.
 * Per-type flags and the enabled state are written by toJson and read back by load under the same
 * keys. attach starts a browse of the server into a freshly reset sub-item list, passing this
 * object to the browser. showError runs the observer and sets refreshed, which isReady reports.
 */
package com.selteza.android.structure;

import android.content.Context;

import com.selteza.android.browse.UpnpMediaBrowser;
import com.selteza.android.constants.MediaConstants;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.constants.MediaConstants.SourceType;
import com.selteza.android.dlnaserver.HexDigest;
import com.selteza.android.imagecache.ImageCacheManager;
import com.selteza.android.rmms.device.DeviceManager;
import com.selteza.android.rmms.device.MediaDevice;
import com.selteza.android.rmms.device.upnp.DlnaServerRegistry;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import org.fourthline.cling.android.AndroidUpnpService;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.Icon;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.meta.Service;
import org.json.JSONException;
import org.json.JSONObject;

public class DlnaServer extends MemorySource implements MediaDevice {
	/**
	 * The three per-type flags start true and are read by isTypeEnabled; the Persisted setters
	 * also trigger a DeviceManager scan.
	 */
	private boolean audioEnabled = true;
	private boolean videoEnabled = true;
	private boolean photoEnabled = true;
	/**
	 * Starts empty and stays empty when the Device constructor gets null, which keeps equals and
	 * hashCode from dereferencing null.
	 */
	private String deviceId = "";
	private boolean showInList = false;
	private boolean searchable = false;

	public DlnaServer(MediaType mediaType, String displayName, String deviceId, boolean showInList) {
		super();
		this.setMediaType(mediaType);
		this.setTitle(displayName);
		this.deviceId = deviceId;
		this.showInList = showInList;
	}
	
	/**
	 * With a null device every field keeps its default and no title is set.
	 */
	public DlnaServer(Device device, boolean showInList)
	{
		if (device != null) {
			if (device.hasServices()) {
				Service[] services = device.getServices();
				for (Service service : services) {
					// A server counts as searchable only if one of its services has type
					// "ContentDirectory" and exposes a "Search" action; the loop only ever sets
					// the flag to true.
					if (service.getServiceType().getType().equals("ContentDirectory")) {
						if (service.getAction("Search") != null) {
							searchable = true;
						}
					}
				}
			}
			this.deviceId = device.getIdentity().getUdn().getIdentifierString();
			this.setTitle(device.getDetails().getFriendlyName());
			this.showInList = showInList;
		}
	}
	
	/**
	 * Takes the first icon, in the device's order, whose width and height are both at most 120 and
	 * whose MIME type the image cache supports. For example, a 240x240 icon listed before a 48x48
	 * icon of a supported type is skipped and the 48x48 one is returned; if nothing matches the
	 * result is null.
	 */
	protected Icon findIcon(Device device)
	{
		Icon icon = null;
		for (Icon deviceIcon : device.getIcons()) {
			if (deviceIcon.getWidth() <= 120
				 && deviceIcon.getHeight() <= 120
				 && ImageCacheManager.isSupportedImage(deviceIcon.getMimeType())) {
				icon = deviceIcon;
				break;
			}
		}
		return icon;		
	}	
	
	/**
	 * The message and status are ignored; refreshed is set even on error, so isReady turns true
	 * either way.
	 */
	@Override
	public void showError(String message, int status) {
		if (observer != null) {
			observer.execute();
		}
		refreshed = true;
	}
	
	/**
	 * Keys are read in order, and a missing key throws at that point, so fields read earlier keep
	 * their new values while later ones keep their old values. The enabled flag goes through the
	 * overridden setEnabled.
	 */
	@Override
	public void load(JSONObject inputObjet){
		try {
			deviceId = inputObjet.getString("deviceid");
			audioEnabled = inputObjet.getBoolean("musicEnabled");
			photoEnabled = inputObjet.getBoolean("photosEnabled");
			videoEnabled = inputObjet.getBoolean("videosEnabled");
			this.setEnabled(inputObjet.getBoolean("mEnabled"));
			setTitle(inputObjet.getString("mDisplayName"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any media type other than AUDIO, VIDEO and PICTURE counts as enabled.
	 */
	public boolean isTypeEnabled(MediaType mediaType) {
		switch (mediaType) {
		case AUDIO:
			return audioEnabled;
		case VIDEO:
			return videoEnabled;
		case PICTURE:
			return photoEnabled;
		default:
			return true;
		}
	}

	@Override
	public void attach(Context context) {
		UpnpMediaBrowser browser = new UpnpMediaBrowser(context);
		AndroidUpnpService service = DeviceManager.getInstance(false).getUpnpService();
		// Resetting first makes the browse fill a new vector instead of appending to the previous
		// results.
		resetSubItems();
		browser.browseChildren(service, null, getSubItems(), 0, getDevice(), this);
	}
	
	@Override
	public String getDisplayName() {
		Device device = getDevice();
		return (device != null ? device.getDisplayString() : "Unknown");
	}
	
	@Override
	public String getHashedIdentifier() throws UnsupportedEncodingException,
	NoSuchAlgorithmException {
		// The SHA-1 hex of the UDN; MemorySource.getHashId builds its numeric id from the first 15
		// characters of this.
		return HexDigest.sha1Hex(deviceId);
	}

	@Override
	public JSONObject toJson() {

		JSONObject jsonObject = new JSONObject();
		try {
			// Stored as the enum ordinal, so reordering SourceType changes what previously saved
			// JSON means.
			jsonObject.put("device_type", SourceType.DLNA.ordinal());
			jsonObject.put("deviceid", this.deviceId);
			jsonObject.put("musicEnabled", this.audioEnabled);
			jsonObject.put("photosEnabled", this.photoEnabled);
			jsonObject.put("videosEnabled", this.videoEnabled);
			jsonObject.put("mEnabled", this.isEnabled2());
			jsonObject.put("mDisplayName", this.getTitle());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		// Forwards only on a real change, so the DeviceManager notification in
		// MemorySource.setEnabled is not sent for repeated values.
		if (enabled != isEnabled2()) {
			super.setEnabled(enabled);
		} 
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DlnaServer that = (DlnaServer) obj;
		// Equality, like hashCode, depends only on deviceId, so two instances for the same UDN are
		// equal whatever their titles or flags; deviceId must not change while the object is held
		// in a hash-based collection.
		return this.deviceId.equals(that.deviceId);
				
	}

	@Override
	public boolean isEnabled() {
		return photoEnabled;
	}

	@Override
	public boolean isAvailable() {
		return false;
	}

	@Override
	public void release() {
		refreshed = true;
	}

	@Override
	public int hashCode() {
		return deviceId.hashCode();
	}

	@Override
	public MediaConstants.SourceType getProvider() {
		return MediaConstants.SourceType.DLNA;
	}

	@Override
	public Device getDevice() {
		// Resolved on every call, so it returns null whenever the manager does not know this UDN.
		return DeviceManager.getInstance(false).getDevice(deviceId);
	}

	/**
	 * Should this item be visible as a source
	 * @return
	 */
	public boolean isShowInList() {
		return showInList;
	}
	
	public void setShowInList(boolean showInList) {
		this.showInList = showInList;
	}
	
	public void setAudioEnabled(boolean audioEnabled) {
		this.audioEnabled = audioEnabled;
	}
	
	@Override
	public boolean supportsSearch() {
		return this.searchable;
	}

	public void setSearchable(boolean searchable) {
		this.searchable = searchable;
	}
	
	public void setAudioEnabledPersisted(boolean enabled){
		setAudioEnabled(enabled);
		DeviceManager manager = DeviceManager.getInstance(false);
		// Unlike setAudioEnabled, this also asks DeviceManager to scan this source for AUDIO with
		// the new value.
		manager.scanSource(this, MediaType.AUDIO, enabled);
	}

	@Override
	public boolean isReady() {
		return refreshed;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setPhotoEnabled(boolean photoEnabled) {
		this.photoEnabled = photoEnabled;
	}
	
	public void setPhotoEnabledPersisted(boolean enabled)  {
		setPhotoEnabled(enabled);
		DeviceManager manager = DeviceManager.getInstance(false);
		manager.scanSource(this, MediaType.PICTURE, enabled);
	}

	public void setVideoEnabled(boolean videoEnabled) {
		this.videoEnabled = videoEnabled;
	}
	
	public void setVideoEnabledPersisted(boolean enabled) {
		setVideoEnabled(enabled);
		DeviceManager manager = DeviceManager.getInstance(false);
		manager.scanSource(this, MediaType.VIDEO, enabled);
	}

	@Override
	public boolean canBrowse() {
		return audioEnabled;
	}

	@Override
	public boolean isOnline() {
		return this.videoEnabled;
	}
		
	@Override
	public String getTitle() {
		// Delegates to toString, so the title stored by setTitle is shown only while no device is
		// found.
		return toString();
	}

	public boolean isRegistered() {
		return DlnaServerRegistry.getInstance().isKnownDevice(this.getDevice());
	}

	@Override
	public String getThumbnail() {
		String result = null;
		if (getDevice() != null)
		{
			Icon icon = this.findIcon(getDevice());
			if (icon != null)
			{
				// The cast to RemoteDevice lets the icon's URI be resolved against the device's
				// own address.
				result = ((RemoteDevice)getDevice()).normalizeURI(icon.getUri()).toString();
			}
		}
		return result;
	}
	
	@Override
	public String toString() {
		Device device = getDevice();
		// Uses the friendly name, with " *" appended while the device is not fully hydrated; for
		// example "Living Room" becomes "Living Room *".
		return device == null ?
				super.getTitle() : device.isFullyHydrated() ?
						device.getDetails().getFriendlyName() :
							device.getDetails().getFriendlyName() + " *";
	}
}
