/*
 * Handles the playlist save dialog: confirming creates a playlist with the given name from the
 * fragment's current queue and saves it; cancelling does nothing.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import com.selteza.android.helpers.NameDialog;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.playback.playlist.PlaylistEntry;
import com.selteza.android.structure.MediaItem;
import com.selteza.android.structure.storage.AudioPlaylist;
import com.selteza.android.structure.storage.PlaylistBase;

/**
 * Listener handling the user input from the playlist save dialog
 *
 */
class PlaylistSaveListener implements NameDialog.Listener {

	final AudioPlaybackFragment fragment;

	PlaylistSaveListener(AudioPlaybackFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCancelled() {
	}

	@Override
	public void onConfirmed(String name) {
		PlaylistBase playlist = new AudioPlaylist(MainActivity.getAppContext(), name);

		int size = fragment.audioInterface.getSize();
		// Entries are visited in queue order; null entries and items are skipped, and so are
		// repeats, so a queue of A, B, A saves as A, B.
		for (int i = 0; i < size; i++) {
			PlaylistEntry entry = fragment.audioInterface.getEntry(i);
			MediaItem song = (entry != null) ? entry.getItem() : null;
			if (song != null && !playlist.containsItem(song)) {
				playlist.addItem(song);
			}
		}

		// Saving happens once, after all items are added.
		playlist.save();

		// Asks the main activity to refresh its UI after saving.
		MainActivity.getInstance().postUiRefresh();
	}

}
