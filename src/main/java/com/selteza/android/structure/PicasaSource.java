/*
 * Picasa-backed source whose children depend on a valid Picasa session. attach gets a connector
 * from a lazily built PicasaFactory, using MainActivity's context and auth mode. With a valid
 * session it adds enabled video and picture PicasaRootFolder children. Otherwise it starts
 * sign-in, through the account manager or through the OAuth2 login activity. Either way it then
 * broadcasts "Media_object_updated" with this ParcelUuid and calls showError, which runs the
 * observer and sets refreshed, the flag isReady returns.
 */
package com.selteza.android.structure;

import android.content.Context;
import android.content.Intent;

import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.picasa.PicasaConnector;
import com.selteza.android.picasa.PicasaFactory;
import com.selteza.android.picasa.PicasaOauth2LoginActivity;
import com.selteza.android.dlnaserver.HexDigest;
import com.selteza.android.constants.MediaConstants.BrowseRoot;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.constants.MediaConstants.PicasaAuthMode;
import com.selteza.android.constants.MediaConstants.SourceType;
import com.selteza.android.rmms.device.MediaDevice;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;

import org.json.JSONObject;

public class PicasaSource extends MemorySource implements MediaDevice {
		
	/**
	 * Read it through getFactory rather than directly.
	 */
	private transient PicasaFactory factory = new PicasaFactory();
	
	public PicasaSource() {
		this(MediaType.UNKNOWN, MainActivity.getAppContext().getString(R.string.source_picasa) );
	}
	public PicasaSource(MediaType mediaType) {
		this(mediaType, MainActivity.getAppContext().getString(R.string.source_picasa) );
	}
	
	public PicasaSource(MediaType mediaType, String title) {
		setMediaType(mediaType);
		setTitle(title);
		setFlowPath(BrowseRoot.ROOT_SOURCE);
	}
	
	// The factory is transient, so it is recreated after deserialization
	private PicasaFactory getFactory() {
		if (factory == null)
			factory = new PicasaFactory();
		return factory;
	}
		
	@Override
	public boolean isToggleable() { return true; }

	@Override
	public void showError(String message, int size) {
		if (observer != null) {
			observer.execute();
		}
		refreshed = true;
	}

	@Override
	public void load(JSONObject jSource) {
		
	}

	@Override
	public void attach(Context context) {
		Intent intent = new Intent("Media_object_updated");
		intent.putExtra("ID", getParcelUuid());
		PicasaConnector connector = null;
		// Without an app context or an auth mode no connector is built, and attach does nothing at
		// all: no reset, no broadcast and no callback.
		if (MainActivity.getAppContext() != null && MainActivity.getAuthMode() != null)
			connector = getFactory().getPicasaConnector(MainActivity.getAppContext(), MainActivity.getAuthMode());
		if (connector != null) {
			// Children are cleared before the session check, so an invalid session leaves the list
			// empty and showError receives 0.
			resetSubItems();
			Vector<MediaObject> items = getSubItems();
			if (!connector.isSessionValid()) {
				if (MainActivity.getAuthMode().equals(PicasaAuthMode.AUTH_MANAGER))
					connector.requestCredentialsFromUser();
				else {
					Intent loginIntent = new Intent(MainActivity.getAppContext()  , PicasaOauth2LoginActivity.class);
					MainActivity.getInstance().startActivity(loginIntent);
				}
			}
			else {
				PicasaRootFolder vids = new PicasaRootFolder(MediaType.VIDEO);
				vids.setEnabled(true);
				items.add(vids);
				PicasaRootFolder pics = new PicasaRootFolder(MediaType.PICTURE);
				pics.setEnabled(true);
				items.add(pics);
			}
			context.sendBroadcast(intent);
			showError(null, items.size());
		}
	}

	@Override
	public String getDisplayName() { return null; }

	@Override
	public boolean isEnabled() {
		return true;
	}
	
	@Override
	public boolean isAvailable() {
		return false;
	}

	@Override
	public String getHashedIdentifier() throws UnsupportedEncodingException, NoSuchAlgorithmException {
		return HexDigest.sha1Hex(getTitle());
	}
	
	@Override
	public JSONObject toJson() {
		return null;
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		// Keeps the prior state so sign-in is prompted only on a change from disabled to enabled;
		// enabling an already enabled source does nothing more.
		boolean initial = isEnabled2();
		super.setEnabled(enabled);
		if (enabled && !initial) {
			PicasaConnector connector =
				getFactory().getPicasaConnector(MainActivity.getAppContext(), MainActivity.getAuthMode());
			// The unbraced if covers the whole inner if/else. AUTH_MANAGER asks the connector for
			// credentials; any other mode opens PicasaOauth2LoginActivity through MainActivity's
			// instance.
			if (!connector.isSessionValid())
				if (MainActivity.getAuthMode().equals(PicasaAuthMode.AUTH_MANAGER))
					connector.requestCredentialsFromUser();
				else {
					Intent intent = new Intent(MainActivity.getAppContext()  , PicasaOauth2LoginActivity.class);
					MainActivity.getInstance().startActivity(intent);
				}
		}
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
		return R.drawable.logo_picasa;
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
		return SourceType.PICASA;
	}
}
