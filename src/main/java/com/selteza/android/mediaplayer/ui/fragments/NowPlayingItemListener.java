/*
 * Fills the fragment's now-playing area when a media item result arrives. It records the item's id
 * and artist on the fragment, may start a ticket search, sets the album art and the title, artist
 * and album labels, starts a rating load, and then updates share visibility and closes dialogs.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.selteza.android.command.ResultCallback;
import com.selteza.android.drawable.ThemeHandler;
import com.selteza.android.imagecache.ImageCacheManager;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.structure.MediaItem;

/**
 * Listener on the result of getting the item information for a currently
 * playing song.
 * 
 */
class NowPlayingItemListener extends ResultCallback {

	final AudioPlaybackFragment fragment;

	NowPlayingItemListener(AudioPlaybackFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onMediaItemResult(final MediaItem finalItem) {
		// With a null item nothing on screen changes, and no task starts.
		if (finalItem == null)
			return;
		
		String songText = finalItem.getTitle();
		if (songText == null)
			songText = fragment.getString(R.string.unknown);
		String albumText = finalItem.getAlbum();
		if (albumText == null)
			albumText = fragment.getString(R.string.unknown);
		String artistText = finalItem.getArtist();
		if (artistText == null)
			artistText = fragment.getString(R.string.unknown);

		// These fields are written before the ticket task starts, so the task is built from this
		// item's id and artist.
		fragment.currentUuid = finalItem.getParcelUuid();
		fragment.lastSearch = artistText;

		// A new ticket search starts only while the fragment holds no ticket task, so a later item
		// does not start a second one while that field stays set.
		if (fragment.ticketTask == null) {
			try {
				// The search starts only if the AsyncTask class lookup succeeds; otherwise an
				// error is logged and the fragment keeps no task.
				Class.forName("android.os.AsyncTask");
				fragment.ticketTask = fragment.new TicketSearchTask(artistText, "Concert", fragment.currentUuid);
				fragment.ticketTask.execute(fragment.currentUuid);
			} catch (ClassNotFoundException e) {
				Logger.logError("Could not find asynctask class");
			}
		}
		// Without a thumbnail, a themed placeholder is shown centred inside the view; with one,
		// the view loads the item's image and crops it to fill.
		if (finalItem.getThumbnail() == null) {
			Drawable drawable = ThemeHandler.getInstance(fragment.getAppContext()).getDrawable(R.drawable.btn_my_music_full);
			fragment.albumArtView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			fragment.albumArtView.setImageDrawable(drawable);
		} else {
			fragment.albumArtView.setMediaObject(finalItem, ImageCacheManager.ScaleType.FIT, false);
			fragment.albumArtView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		fragment.title2View.setText(songText);
		fragment.artist2View.setText(artistText);
		fragment.album2View.setText(albumText);

		// The rating load is guarded by the same class lookup; if it fails, the labels are already
		// set and only the rating is skipped.
		try {
			Class.forName("android.os.AsyncTask");
			fragment.new RatingLoadTask().execute(finalItem);
		} catch (ClassNotFoundException e) {
			Logger.logError("Could not find asynctask class");
		}

		fragment.updateShareVisibility();
		fragment.dismissDialogs();
	}

}
