/*
 * Fills the fragment's next-song area from the next item's lookup result. A missing or empty title
 * hides both next-song views and the optional banner image; any other title is written into the
 * second next-song view and shows the views again.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import android.view.View;

import com.selteza.android.command.ResultCallback;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.structure.MediaItem;

/**
 * Listener on the result of getting the item information for the next song
 * 
 */
class ArtistVisibilityListener extends ResultCallback {

	final AudioPlaybackFragment fragment;

	ArtistVisibilityListener(AudioPlaybackFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onMediaItemResult(MediaItem result) {
		String songString = "";
		if (result != null) {
			songString = result.getTitle(); 
			if (songString == null)
				songString = fragment.getString(R.string.unknown);
		}
			
		// A null result leaves the string empty, so it takes the hide branch; a null title has
		// already become the "unknown" text and is shown.
		if (songString.equals("")) {
			fragment.next1View.setVisibility(View.INVISIBLE);
			fragment.next2View.setVisibility(View.INVISIBLE);
			if (fragment.bannerImage != null)
				fragment.bannerImage.setVisibility(View.INVISIBLE);
		} else {
			fragment.next2View.setText(songString);
			// The views are only made visible when neither is shown yet, so repeated results just
			// update the text.
			if (!(fragment.next2View.isShown() || fragment.next1View.isShown())) {
				fragment.next1View.setVisibility(View.VISIBLE);
				fragment.next2View.setVisibility(View.VISIBLE);
				if (fragment.bannerImage != null)
					fragment.bannerImage.setVisibility(View.VISIBLE);
			}
		}
	}

}
