/*
 * A social-network source whose children are not crawled. When the connector reports a logged-in
 * session, attach fills a fresh sub-item list with one enabled SourceRoot for VIDEO and one for
 * PICTURE; otherwise it starts the login activity and leaves the list empty. It then broadcasts a
 * "Media_object_updated" intent carrying this object's parcel UUID, and calls showError to run the
 * observer and mark the source refreshed. Enabling it after it was disabled also starts login when
 * no session exists.
 */
package com.selteza.android.structure;

import android.content.Context;
import android.content.Intent;

import com.selteza.android.constants.MediaConstants;
import com.selteza.android.constants.MediaConstants.BrowseRoot;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.constants.MediaConstants.SourceType;
import com.selteza.android.dlnaserver.HexDigest;
import com.selteza.android.facebook.FacebookConnector;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.rmms.device.MediaDevice;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;

import org.json.JSONObject;

public class FacebookSource extends MemorySource implements MediaDevice {
		

	/**
	 * Defaults to media type UNKNOWN and the title "Facebook".
	 */
	public FacebookSource() {
		this(MediaType.UNKNOWN, "Facebook");
		this.setFlowPath(BrowseRoot.ROOT_SOURCE);
	}
	
	public FacebookSource(MediaType mediaType) {
		this(mediaType, "Facebook");

		this.setFlowPath(BrowseRoot.ROOT_SOURCE);
	}
	
	public FacebookSource(MediaType mediaType, String  displayName) {
		super();
		
		this.setMediaType(mediaType);
		this.setTitle(displayName);
		this.setFlowPath(BrowseRoot.ROOT_SOURCE);
	}

	@Override
	public boolean isToggleable(){
		return true;
	}
	
	@Override
	public void showError(String message, int status) {
		if (observer != null) {
			observer.execute();
		}
		refreshed = true;
	}
	
	@Override
	public void load(JSONObject inputObjet){
	
	}

	@Override
	public void attach(Context context) {
		// The intent is built first but sent only after the child list has been filled.
		Intent broadcastIntent = new Intent("Media_object_updated");
		broadcastIntent.putExtra("ID", getParcelUuid());
		
		FacebookConnector facebook = FacebookConnector.getInstance();
		resetSubItems();
		Vector<MediaObject> mediaObjects = getSubItems();
		
		if (!facebook.isLoggedIn())
		{
			// Without a session the list stays empty, so showError below receives a status of 0.
			facebook.startLoginActivity();
		}
		else {
			SourceRoot video = new SourceRoot(MediaType.VIDEO);
			video.setEnabled(true);
			mediaObjects.add(video);
			SourceRoot picture = new SourceRoot(MediaType.PICTURE);
			picture.setEnabled(true);
			mediaObjects.add(picture);
		}
		context.sendBroadcast(broadcastIntent);
		// The status passed is the child count, either 0 or 2, and showError ignores it.
		showError(null, mediaObjects.size());		
	}

	@Override
	public String getDisplayName() {
		return null;
	}

	@Override
	public String getHashedIdentifier() throws UnsupportedEncodingException,
	NoSuchAlgorithmException {
		// The hash comes from the title, so renaming the source changes its identifier.
		return HexDigest.sha1Hex(getTitle());
	}

	@Override
	public JSONObject toJson() {
		return null;
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		// Read before the change so login is started only on a transition from disabled to
		// enabled.
		boolean was_enabled = this.isEnabled2();
		super.setEnabled(enabled);
		
		if (enabled && !was_enabled) {
			FacebookConnector facebook = FacebookConnector.getInstance();
			if (!facebook.isLoggedIn())
			{
				facebook.startLoginActivity();
			}				
		}

	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public boolean isAvailable() {
		return false;
	}

	@Override
	public void release() {
		refreshed = true;
	}

	public int getIconResId() {
		return R.drawable.logo_facebook;
	}

	@Override
	public boolean isReady() {
		return refreshed;
	}

	@Override
	public boolean canBrowse() {
		return false;
	}

	@Override
	public SourceType getProvider() {
		return MediaConstants.SourceType.FACEBOOK;
	}

	@Override
	public boolean isOnline() {
		return true;
	}

}
