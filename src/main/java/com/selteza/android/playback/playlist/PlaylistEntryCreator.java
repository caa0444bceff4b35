/*
 * Implements the raw Parcelable.Creator behind PlaylistEntry.CREATOR; the untyped interface
 * methods delegate to the typed create and createArray, which build one entry from a parcel or an
 * empty array.
 */
package com.selteza.android.playback.playlist;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Used to create a playlist entry based on a parcel.
 */
final class PlaylistEntryCreator implements Parcelable.Creator {
    public PlaylistEntry create(Parcel source) {
        return new PlaylistEntry(source);
    }

	public PlaylistEntry[] createArray(int size) {
		return new PlaylistEntry[size];
	}

	@Override
	public Object createFromParcel(Parcel source) {
		return create(source);
	}

	@Override
	public Object[] newArray(int size) {
		return createArray(size);
	}
}
