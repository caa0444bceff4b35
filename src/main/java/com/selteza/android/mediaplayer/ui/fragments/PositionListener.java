/*
 * Turns a playback position result into the current-time label and seek-bar progress, and passes
 * the position on to the local playback backend.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import com.selteza.android.command.ResultCallback;
import com.selteza.android.playbackservice.PlaybackServiceLocalBackend;

/**
 * Listener on the progress of the song
 * 
 */
class PositionListener extends ResultCallback {

	final AudioPlaybackFragment fragment;

	PositionListener(AudioPlaybackFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onIntegerResult(int position) {
		String currentTime = fragment.formatTime(position);
		// Nothing is updated unless the formatted time differs from the label, so repeated results
		// within the same displayed time do no work.
		if (fragment.currentTimeView != null && fragment.currentTimeView.getText() != null
				&& !fragment.currentTimeView.getText().equals(currentTime)) {
			fragment.timelineBar.setProgress(position);
			fragment.currentTimeView.setText(currentTime);
			// Only the position argument is given here; the duration argument is null.
			PlaybackServiceLocalBackend.getInstance().setLocalPlaybackPositionAndDuration(new Long(position), null);
		}
	}

}
