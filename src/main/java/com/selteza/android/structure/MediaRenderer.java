/*
 * Wraps a UPnP Device as a Parcelable, Identifiable renderer whose equality and hash follow the
 * wrapped device, a null device included. Parcelling writes only the toString name, and
 * RendererCreator turns it back into an object by matching that name among the devices known to
 * DeviceManager. Two renderers with the same friendly name therefore cannot be told apart after a
 * round trip.
 */
package com.selteza.android.structure;

import android.os.Parcel;
import android.os.Parcelable;

import com.selteza.android.dlnaserver.HexDigest;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.rmms.device.Identifiable;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import org.jupnp.model.meta.Device;

public class MediaRenderer implements Parcelable, Identifiable {

	private Device device;

	public static final Parcelable.Creator<MediaRenderer> CREATOR = new RendererCreator();

	public MediaRenderer(Device device) {
		super();
		this.device = device;
	}

	public Device getDevice() {
		return device;
	}

	@Override
	public String getDisplayName() {
		return null;
	}

	@Override
	public String getHashedIdentifier() throws UnsupportedEncodingException, NoSuchAlgorithmException {
		// Dereferences the device, so it needs a non-null device.
		return HexDigest.sha1Hex(getDevice().getIdentity().getUdn().getIdentifierString());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MediaRenderer that = (MediaRenderer) obj;
		return this.device == null ? that.device == null : this.device.equals(that.device);
	}

	@Override
	public int hashCode() {
		return device == null ? 0 : device.hashCode();
	}

	@Override
	public String toString()  {
		// Without a device it falls back to a localized string resource, which then also becomes
		// the parcelled name.
		return device != null
				? device.getDetails().getFriendlyName()
						: MainActivity.getAppContext().getString(R.string.device_missing);
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeString(this.toString());
	}

}
