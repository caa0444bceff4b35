/*
 * Placeholder list entry for creating a playlist. It is not browsable, has no children and no
 * ParcelUuid, and shows a themed create-playlist icon.
 */
package com.selteza.android.structure;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.ParcelUuid;

import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.drawable.ThemeHandler;
import com.selteza.android.constants.MediaConstants.MediaType;

import java.io.Serializable;
import java.util.Vector;

public class NewPlaylistItem extends MediaObject implements Serializable {
	
	public NewPlaylistItem(MediaType mediaType,  Context context) {
		String s = null;
		// With a null context no title is set at all; the literal fallback applies only when the
		// resource lookup returns null.
		if(context != null){
			s = context.getString(R.string.new_playlist);
			if(s != null)
				setTitle(s);
			else
				setTitle("New Playlist");
		}
		setMediaType(mediaType);
	}

	@Override
	public boolean isBrowsable() {
		return false;
	}
	
	@Override
	public Vector<MediaObject> getSubItems() {
		return null;
	}

	@Override
	public ParcelUuid getParcelUuid() {
		return null;
	}

	@Override
	public void resetSubItems() {
	}

	@Override
	public Drawable getIcon() {
		// Uses the application context rather than the one passed to the constructor, so
		// MainActivity's context must exist when this is called.
		return ThemeHandler.getInstance(MainActivity.getAppContext()).getDrawable(R.drawable.ic_create_playlist);
	}
	
}
