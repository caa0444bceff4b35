/*
 * Source for the device's local media database, shown at the browse root. Both attach and
 * initialize run scan, which seeds three disabled MediaTypeRoot children for audio, video and
 * pictures and starts a ScanLauncher thread. It then broadcasts "Media_object_updated" with this
 * object's ParcelUuid and calls showError, which runs the observer and marks the source refreshed.
 * isReady reports that refreshed flag, which release also sets.
 */
package com.selteza.android.structure;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;

import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.interfaces.ContextReceiver;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.dlnaserver.HexDigest;
import com.selteza.android.constants.MediaConstants.BrowseRoot;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.constants.MediaConstants.SourceType;
import com.selteza.android.loader.ScanLauncher;
import com.selteza.android.rmms.device.MediaDevice;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalDatabaseSource extends MemorySource implements ContextReceiver, MediaDevice {
	
	private boolean hidden = false;
	
	/**
	 * Needs MainActivity's application context to exist, because the title is read from a string
	 * resource.
	 */
	public LocalDatabaseSource() {
		this(MediaType.UNKNOWN, MainActivity.getAppContext().getString(R.string.local_media_database)  );
		setFlowPath(BrowseRoot.ROOT_SOURCE);
	}
	
	public LocalDatabaseSource(MediaType mediaType, String title) {
		setMediaType(mediaType);
		setTitle(title);
		setFlowPath(BrowseRoot.ROOT_SOURCE);
	}
		
	@Override
	public boolean isToggleable() { return false; }
	
	public void scan(Context context, boolean connect) {
		ContentResolver resolver = context.getContentResolver();
		resetSubItems();
		Intent intent = new Intent("Media_object_updated");
		intent.putExtra("ID", getParcelUuid());
		resetSubItems();
		// The three roots are added on the calling thread before ScanLauncher starts, so they are
		// in the list when the broadcast goes out.
		Vector<MediaObject> items = getSubItems();
		MediaTypeRoot music = new MediaTypeRoot(MediaType.AUDIO);
		music.setEnabled(false);
		items.add(music);
		MediaTypeRoot video = new MediaTypeRoot(MediaType.VIDEO);
		video.setEnabled(false);
		items.add(video);
		MediaTypeRoot pictures = new MediaTypeRoot(MediaType.PICTURE);
		pictures.setEnabled(false);
		items.add(pictures);
		new Thread(new ScanLauncher(this, resolver, context)).start();
		context.sendBroadcast(intent);
		// Passes 3, the number of roots, though showError does not read its arguments.
		showError(null, items.size());
	}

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
		scan(context, true);
	}

	@Override
	public String getDisplayName() { return getTitle(); }

	@Override
	public boolean isEnabled() {
		return true;
	}
	
	@Override
	public boolean isAvailable() {
		// Reports the flag set through setHidden.
		return hidden;
	}
	
	public void setHidden(boolean isHidden) {
		hidden = isHidden;
	}

	@Override
	public void initialize(Context context) {
		scan(context, false);
	}

	@Override
	public String getHashedIdentifier() throws UnsupportedEncodingException, NoSuchAlgorithmException {
		// Derived from the title alone, so two sources with the same title give the same hash.
		return HexDigest.sha1Hex(getTitle());
	}
	
	@Override
	public JSONObject toJson() {
		JSONObject jobj = new JSONObject();
		try {
			// Stores the ordinal of SourceType.USB, so the stored number follows that enum's
			// declaration order.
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
		// Equal only when both objects have the same runtime class and their file paths are equal.
		return getFilePath().equals( ((LocalDatabaseSource)obj).getFilePath() );
	}

	@Override
	public void release() {
		refreshed = true;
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
	public boolean isOnline() {
		return true;
	}
	
}
