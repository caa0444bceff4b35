/*
 * Rebuilds MediaRenderer instances from a Parcel. It reads the single name string written by
 * writeToParcel and returns the first DeviceManager device whose toString equals that name, or
 * null when none matches. It never creates a new renderer.
 */
package com.selteza.android.structure;

import android.os.Parcel;
import android.os.Parcelable;

import com.selteza.android.rmms.device.DeviceManager;
import com.selteza.android.rmms.device.Identifiable;

final class RendererCreator implements Parcelable.Creator<MediaRenderer> {

	@Override
	public MediaRenderer createFromParcel(Parcel source) {
		return this.readRenderer(source);
	}

	@Override
	public MediaRenderer[] newArray(int size) {
		return this.newRendererArray(size);

	}

	public MediaRenderer readRenderer(Parcel source){
			String name = source.readString();
			DeviceManager app = DeviceManager.getInstance(false);
			for (Identifiable id: app.getDevices()){
				// This relies on every entry from getDevices being a MediaRenderer; any other type
				// would throw ClassCastException.
				MediaRenderer beCheck = (MediaRenderer)id;

				if (beCheck.toString().equals(name))
					return beCheck;
			}
			return null;


	}

	public MediaRenderer[] newRendererArray(int size) {
		return new MediaRenderer[size];

	}
}
