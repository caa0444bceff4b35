/*
 * Turns a duration result into the fragment's total-time label and seek-bar maximum, and passes it
 * on to the local playback backend.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import com.selteza.android.command.ResultCallback;
import com.selteza.android.playbackservice.PlaybackServiceLocalBackend;

/**
 * Listener on the duration of the song
 * 
 */
class DurationListener extends ResultCallback {

	final AudioPlaybackFragment fragment;

	DurationListener(AudioPlaybackFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onIntegerResult(int duration) {
		String totalTime = fragment.formatTime(duration);
		// Work happens only when the formatted text differs from the label, so repeated equal
		// durations do nothing; a null label or label text skips everything.
		if (fragment.timeView != null && fragment.timeView.getText() != null
				&& !fragment.timeView.getText().equals(totalTime)) {
			fragment.timelineBar.setMax(duration);
			fragment.timeView.setText(totalTime);
			// Set duration
			PlaybackServiceLocalBackend.getInstance().setLocalPlaybackPositionAndDuration(null, new Long(duration));
		}
	}

}
