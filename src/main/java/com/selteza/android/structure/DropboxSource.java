/*
 * A cloud-storage source that starts disabled at root path "/", crawls all media types through
 * DropboxCrawlTask when attached, and scans through MediaTransfer instead of the default
 * DeviceScan. Both enabling it and its effective enabled state are gated on a value from
 * PidManager falling inside a fixed numeric range, and each check reports its outcome to
 * AnalyticsTracker. Switching it on from disabled starts account linking if the manager is not
 * linked yet.
 */
package com.selteza.android.structure;

import android.content.Context;

import com.selteza.android.analytics.AnalyticsTracker;
import com.selteza.android.constants.MediaConstants;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.constants.MediaConstants.SourceType;
import com.selteza.android.dlnaserver.HexDigest;
import com.selteza.android.dropbox.DropboxManager;
import com.selteza.android.loader.DropboxCrawlTask;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.rmms.database.MediaDatabase;
import com.selteza.android.rmms.device.MediaDevice;
import com.selteza.android.rmms.query.QueryManager;
import com.selteza.android.rmms.scan.DeviceScan;
import com.selteza.android.rmms.scan.MediaTransfer;
import com.selteza.android.rmms.scan.ScanManager;
import com.selteza.android.upnp.PidManager;
import com.selteza.android.upnp.PidProvider;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class DropboxSource extends MemorySource implements MediaDevice {

	/**
	 * Transient, so it is not serialized with the source; it is assigned only in the constructor.
	 */
	transient DropboxManager dropboxManager = null;
	
	public DropboxSource() {
		this.setTitle("Dropbox");
		this.setFilePath("/");
		dropboxManager = DropboxManager.getInstance();
		// Set directly on the field, bypassing the PID check and the DeviceManager notification in
		// setEnabled.
		enabled = false;
	}
	
	@Override
	public DeviceScan createRenderer(ScanManager scanManager,
			MediaDatabase scanner, QueryManager queryManager) {
		return new MediaTransfer(this, scanManager, scanner, queryManager);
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
		// Cleared before the crawl starts, so isReady stays false until showError or release sets
		// it again.
		refreshed = false;
		resetSubItems();
		DropboxCrawlTask.start(this, context, MediaType.ALL);
	}

	@Override
	public String getDisplayName() {
		return null;
	}
	
	@Override
	public String getHashedIdentifier() throws UnsupportedEncodingException,
	NoSuchAlgorithmException {
		// The hash comes from the title, so changing the title changes getIdentifier and
		// getHashId.
		return HexDigest.sha1Hex(getTitle());
	}

	@Override
	public JSONObject toJson() {
		return null;
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		PidProvider pidManager = PidManager.getInstance(MainActivity.getAppContext());
		int pid = pidManager.pickPid(9);
		// Outside this range nothing changes and only the analytics event is sent.
		if (((2130771968 <= pid) && (pid <= 2130771983))) {
			// Captured before the change so that authentication starts only on a transition from
			// disabled to enabled.
			boolean was_enabled = this.isEnabled2();
	    	AnalyticsTracker.trackUpgradeStatus("MemorySourceDropbox:setEnabled", true);
			
			super.setEnabled(enabled);
			
			if (enabled && !was_enabled) {
				if (! dropboxManager.isLinked()) {
					MainActivity context = MainActivity.getInstance();
					dropboxManager.startAuthentication(context);	
				}
			}
	    } else {
	    	AnalyticsTracker.trackUpgradeStatus("MemorySourceDropbox:setEnabled", false);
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
	public boolean isEnabled2(){
		boolean pro = false;
		PidProvider pidManager = PidManager.getInstance(MainActivity.getAppContext());
		int pid = pidManager.pickPid(3);
		if (((2130771968 <= pid) && (pid <= 2130771983))) {
			pro = true;
			AnalyticsTracker.trackUpgradeStatus("MemorySourceDropbox:isEnabled", true);
		} else {
			AnalyticsTracker.trackUpgradeStatus("MemorySourceDropbox:isEnabled", false);
		}
		return pro && super.isEnabled2();
	}

	@Override
	public void release() {
		refreshed = true;
	}

	public int getIconResId() {
		return R.drawable.logo_dropbox;
	}

	@Override
	public boolean isReady() {
		return refreshed;
	}

	@Override
	public boolean canBrowse() {
		return true;
	}

	@Override
	public SourceType getProvider() {
		return MediaConstants.SourceType.DROPBOX;
	}

	@Override
	public boolean isOnline() {
		return true;
	}

}
