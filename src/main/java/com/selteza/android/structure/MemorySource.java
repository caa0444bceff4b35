/*
 * Base for media sources kept in memory. It holds a lazily created sub-item vector, an observer
 * callback, an optional label and a refreshed flag that the shown subclasses set and report from
 * isReady. setEnabled applies the state locally and then always notifies DeviceManager, while
 * applyEnabled changes only the local state. Identifiers come from the subclass's
 * getHashedIdentifier: getIdentifier returns it directly, and getHashId turns its first 15 hex
 * characters into a long.
 */
package com.selteza.android.structure;

import com.selteza.android.mediaplayer.interfaces.Callback;
import com.selteza.android.mediaplayer.interfaces.PlayerController;
import com.selteza.android.rmms.database.MediaDatabase;
import com.selteza.android.rmms.device.DeviceManager;
import com.selteza.android.rmms.device.MediaDevice;
import com.selteza.android.rmms.query.QueryManager;
import com.selteza.android.rmms.scan.DeviceScan;
import com.selteza.android.rmms.scan.ScanManager;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;

import org.jupnp.model.meta.Device;

public abstract class MemorySource extends MediaObject  implements PlayerController, MediaDevice {
	
	/**
	 * Transient, so the callback is not serialized; subclasses run it from showError.
	 */
	protected transient Callback observer = null;
	private String label = null;
	
	@Override
	public void setCallback(Callback callback) {
		observer = callback;
	}
	
	protected boolean refreshed = false;
	
	@Override
	public void setEnabled(boolean enabled) {
		applyEnabled(enabled);
		DeviceManager manager = DeviceManager.getInstance(false);
		manager.setSourceEnabled(this, enabled);
	}

	
	public void applyEnabled(boolean enabled) {
		// Calls the parent setter only when the value actually differs from isEnabled2.
		if (enabled != isEnabled2()) {
			super.setEnabled(enabled);
			if (isEnabled2() != enabled) {
			}
		}
		
	}

	/**
	 * No backing device by default; DlnaServer overrides this with a DeviceManager lookup.
	 */
	public Device getDevice(){
		return null;
	}
	
	public boolean supportsSearch() {
		return false;
	}
	
	@Override
	public boolean isBrowsable(){
		return false;
	}
	
	@Override
	public Vector<MediaObject> getSubItems() {
		// Created on first use, so callers never get null.
		if (subItems == null) {
			resetSubItems();
		}
		return subItems;
	}
	
	@Override
	public void resetSubItems() {
		subItems = new Vector<MediaObject>();
	}
	
	public long getHashId() {
		String id = "0";
		long device_spcific_id;
		try {
			id = getHashedIdentifier();
			// Fifteen hex digits are at most 60 bits, so the value always fits in a positive long;
			// a sixteenth digit of 8 or above would overflow Long.parseLong. For example,
			// "a94a8fe5ccb19ba61c" is cut to "a94a8fe5ccb19ba" before parsing.
			if (id.length() > 15) {
				id = id.substring(0, 15);
			}
		} catch (NoSuchAlgorithmException e) {
			// A hashing failure yields the id 0.
			id = "0";
			e.printStackTrace();
		}catch (UnsupportedEncodingException e) {
			id = "0";
			e.printStackTrace();
		}

		device_spcific_id = Long.parseLong(id, 16);
		return device_spcific_id;
	}
	
	@Override
	public DeviceScan createRenderer(ScanManager scanManager, MediaDatabase scanner, QueryManager queryManager) {
		return new DeviceScan(this, scanManager, scanner, queryManager);
	}

	
	@Override
	public String getIdentifier() {
		
			try {
				return getHashedIdentifier();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		// Reached only when hashing throws; the exception is printed and null is returned.
		return null;
	}
}
