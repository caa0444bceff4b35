/*
 * Source for a storage volume at a filesystem path, titled with the last part of that path. attach
 * clears the children and starts a FolderScanTask thread with the content resolver; initialize
 * does nothing. showError runs the observer and sets refreshed, which isReady reports and release
 * also sets. Equality uses the class and file path, while the hashed identifier comes from the
 * title alone.
 */
package com.selteza.android.structure;

import android.content.ContentResolver;
import android.content.Context;

import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.interfaces.ContextReceiver;
import com.selteza.android.dlnaserver.HexDigest;
import com.selteza.android.constants.MediaConstants.BrowseRoot;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.constants.MediaConstants.SourceType;
import com.selteza.android.loader.FolderScanTask;
import com.selteza.android.rmms.device.MediaDevice;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class UsbStorageSource extends MemorySource implements ContextReceiver, MediaDevice {
	
	public UsbStorageSource(String mediaPath) {
		// For example, "/storage/usb0" gives the title "usb0". File drops a trailing separator, so
		// "/storage/usb0/" gives "usb0" too.
		String name = new File(mediaPath).getName();
		setFilePath(mediaPath);
		setMediaType(MediaType.UNKNOWN);
		setTitle(name);
		setFlowPath(BrowseRoot.ROOT_SOURCE);
	}

	@Override
	public boolean isToggleable() { return false; }

	@Override
	public void showError(String message, int num) {
		if (observer != null) {
			observer.execute();
		}
		refreshed = true;
	}

	@Override
	public void load(JSONObject jSource) { }

	@Override
	public void attach(Context context) {
		ContentResolver resolver = context.getContentResolver();
		resetSubItems();
		// attach itself neither broadcasts nor calls showError.
		new Thread(new FolderScanTask(this, resolver, context)).start();
	}

	@Override
	public String getDisplayName() { return getTitle(); }

	@Override
	public boolean isEnabled() {
		return true;
	}
	
	@Override
	public boolean isAvailable() {
		return false;
	}

	@Override
	public void initialize(Context context) {
	}

	@Override
	public String getHashedIdentifier() throws UnsupportedEncodingException, NoSuchAlgorithmException {
		// Title-only hash: "/mnt/a/usb" and "/mnt/b/usb" hash alike, though equals tells them
		// apart by file path.
		return HexDigest.sha1Hex(getTitle());
	}
	
	@Override
	public JSONObject toJson() {
		JSONObject jobj = new JSONObject();
		try {
			// Only the device-type ordinal is written; the path and title are not included.
			jobj.put("device_type", SourceType.USB.ordinal());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobj;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		return getFilePath().equals( ((UsbStorageSource)obj).getFilePath() );
	}

	@Override
	public void release() {
		refreshed = true;
	}

	@Override
	public boolean isOnline() {
		return true;
	}

	@Override
	public int getSize() {
		return R.drawable.ic_sdcard;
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
		return SourceType.USB_BROWSE;
	}

}
