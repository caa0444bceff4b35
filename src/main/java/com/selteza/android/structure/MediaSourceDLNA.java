/*
 * Wraps one UPnP/DLNA device as a media source and keeps per-device enabled flags in a static
 * SharedPreferences file. The flags cover the whole source and its music, videos and photos, and
 * are keyed by display name plus a suffix. initialize must run before any instance is built;
 * otherwise nothing is read or written and the source stays disabled. PopulateChildren hands the
 * device, this source and its sub-item list to a DLNAQueryWrapper. sourceCompleted and
 * sourceCancelled both mark the source as completed.
 */
package com.selteza.android.structure;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.selteza.android.cache.ImageManager;
import com.selteza.android.constants.Constants;
import com.selteza.android.mediaplayer.DLNAHelper;
import com.selteza.android.playback.AudioSInterface;
import com.selteza.android.source.DLNAQueryWrapper;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.Icon;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.model.meta.Service;

public class MediaSourceDLNA extends MediaSource {

	private String TAG = this.getClass().getName();
	/**
	 * Set true only by the device constructor, when some ContentDirectory service offers a Search
	 * action; the name-only constructor leaves it false.
	 */
	private boolean searchable = false;
	private Device device;
	
	/**
	 * Shared by every instance and null until initialize; each read and write checks for null
	 * first.
	 */
	private static SharedPreferences mPreferences = null;
	
	/**
	 * Display name is set before the preferences are read because every preference key is built
	 * from it; with no device, getDisplayName returns this stored name.
	 */
	public MediaSourceDLNA(Constants.MEDIA_TYPE mediaType, String displayName) {
		setMediaType(mediaType);
		setDisplayName(displayName);
		readEnabledInPreferences();
	}

	/**
	 * The device is assigned before reading preferences, since getDisplayName then yields the
	 * friendly name from toString, which becomes the key prefix.
	 */
	public MediaSourceDLNA(Device device) {
		this.device = device;
		readEnabledInPreferences();
		if (device.hasServices()) {
			for (Service service : device.getServices()) {
				// Only the type name is compared, so any version of ContentDirectory counts.
				if (service.getServiceType().getType()
						.equals("ContentDirectory")) {
					if (service.getAction("Search") != null)
						searchable = true;
				}
			}
		}
	}
	
	public static void initialize(Context c){
		mPreferences = c.getSharedPreferences("DLNA Sources", 0);
	}
	
	public boolean isSearchable() {
		return searchable;
	}
	
	/**
	 * The source flag defaults to false when its key is missing or preferences are null, while the
	 * type flags default to true. The setters also write each value they read back under the same
	 * key, for example "Kitchen" and "KitchenMusic".
	 */
	private void readEnabledInPreferences(){
		boolean enabled = false;
		//All media types default to being enabled
		enableAllTypes(true);
		if(mPreferences!=null){
			//next line changes value of 'enabled' if a value matching getDisplayName() is found
			enabled = mPreferences.getBoolean(getDisplayName(), enabled);
			setMusicEnabled(mPreferences.getBoolean(getDisplayName()+"Music",true));
			setVideosEnabled(mPreferences.getBoolean(getDisplayName()+"Videos",true));
			setPhotosEnabled(mPreferences.getBoolean(getDisplayName()+"Photos",true));
		}
		else
			Log.w(TAG, "readEnabledInPreferences: mPreferences is null!");
		// Goes to super directly so the loaded value is not compared against the current state and
		// rewritten by the override.
		super.setEnabled(enabled);	
	}
	
	@Override
	public void setEnabled(boolean val){
		// Only a real change is persisted and applied; setting the current value again does
		// nothing.
		if (val != isEnabled()){
			if(mPreferences!=null){
				SharedPreferences.Editor editor = mPreferences.edit();
				editor.putBoolean(getDisplayName(), val);
				editor.commit();
			}
			else
				Log.w(TAG, "setEnabled: mPreferences is null!");
			super.setEnabled(val);
		}//not different than what was already set
	}//setEnabled
	
	public Device getDevice() {
		return device;
	}

	public void PopulateChildren(Context context, AudioSInterface audioInt) {
		
		DLNAQueryWrapper query = new DLNAQueryWrapper(context,audioInt);
		
		// With a selected source, the list is cleared and refilled by browsing from index 0 with a
		// null container id. Otherwise only the three "all" flow paths trigger a full item fetch;
		// any other path leaves the sub-items untouched.
		if (DLNAHelper.selectedSource != null) {
				resetSubItems();
				query.BrowseContainer(DLNAHelper.upnpService, null ,getSubItems(), 0, getDevice(), this);
		} 
		else if (getFlowPath() == Constants.MEDIA_PATHS.ROOT_MUSIC_ALL || getFlowPath() == Constants.MEDIA_PATHS.ROOT_VIDEO_ALL ||
				getFlowPath() == Constants.MEDIA_PATHS.ROOT_PICTURE_ALL)
		{	
			query.GetAllItems(DLNAHelper.upnpService,
					getDevice(), getSubItems(), 0, getMediaType(), this);
		}

	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		MediaSourceDLNA that = (MediaSourceDLNA) o;

		// Identity is the device alone, matching hashCode.
		return device.equals(that.device);
	}

	@Override
	public int hashCode() {
		return device.hashCode();
	}

	@Override
	public String toString() {
		// A device that is not yet fully hydrated gets " *" appended, so its preference keys
		// differ from those it gets once hydrated.
		return (device.isFullyHydrated()) ? device.getDetails()
				.getFriendlyName() : device.getDetails().getFriendlyName()
				+ " *";
	}

	@Override
	public String getDisplayName() {
		return (device == null) ? super.getDisplayName() : this.toString();
	}

	@Override
	public Constants.DEVICE_TYPE getDeviceType() {
		return Constants.DEVICE_TYPE.DLNA;
	}

	@Override
	public String getThumbnail() {
		Icon usableIcon = findUsableIcon(getDevice());
		// The cast lets a relative icon URI be resolved against the remote device; null means no
		// icon qualified.
		return (usableIcon != null) ? ((RemoteDevice) getDevice()).normalizeURI(
				usableIcon.getUri()).toString() : null;
	}

	protected Icon findUsableIcon(Device device) {
		// Returns the first icon in the device's order that is at most 48 by 48 and has a usable
		// image type: a 32x32 icon can pass, a 64x48 one cannot.
		for (Object anIcondIconList : device.getIcons()) {
			Icon icon = (Icon) anIcondIconList;
			if (icon.getWidth() <= 48 && icon.getHeight() <= 48
					&& ImageManager.isUsableImageType(icon.getMimeType()))
				return icon;
		}
		return null;
	}
	
	private void writePreference(String name, boolean val){
		if(mPreferences!=null){
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putBoolean(getDisplayName()+name, val);
			editor.commit();
		}
		else
			Log.w(TAG, "setEnabled: mPreferences is null!");
	}
	
	/**
	 * Sets the three fields without persisting them, unlike the individual setters.
	 */
	public void enableAllTypes(boolean val){
		musicEnabled = val;
		photosEnabled = val;
		videosEnabled = val;
	}
	
	private boolean musicEnabled;
	
	public boolean isMusicEnabled() {
		return musicEnabled;
	}
	public void setMusicEnabled(boolean val) {
		this.musicEnabled = val;
		writePreference("Music", val);
	}
	
	private boolean videosEnabled;
	public boolean isVideosEnabled() {
		return videosEnabled;
	}
	public void setVideosEnabled(boolean val) {
		this.videosEnabled = val;
		writePreference("Videos", val);
	}
	
	private boolean photosEnabled;
	public boolean isPhotosEnabled() {
		return photosEnabled;
	}
	public void setPhotosEnabled(boolean val) {
		this.photosEnabled = val;
		writePreference("Photos", val);
	}
	
	public boolean isEnabled(Constants.MEDIA_TYPE t){
		boolean val = true;
		
		switch(t){
			case AUDIO: 		val = musicEnabled;
								break;
			case VIDEO: 		val = videosEnabled;
								break;
			case PICTURE: 		val = photosEnabled;
								break;
			// AUDIO, VIDEO and PICTURE map to their own flags; any other type is always allowed.
			default:			val = true;//unknown types get to see everything
								break;
		}
		return val;
	}

	@Override
	public boolean populatesChildrenImmediately() {
		return false;
	}

	@Override
	public void sourceCompleted(String deviceid, int totalMatches) {
		if( mStatusListener != null )
			mStatusListener.onPopulateCompleted();
		// Marked complete even when no listener is registered.
		mIsSourcesCompleted = true;
	}

	@Override
	public void sourceCancelled() {
		if( mStatusListener != null )
			mStatusListener.onPopulateCancelled();
		// A cancelled population also counts as completed.
		mIsSourcesCompleted = true;
	}
	
	public boolean isSourceCompleted() {
		return mIsSourcesCompleted;
	}
	

}// MediaSourceDLNA
