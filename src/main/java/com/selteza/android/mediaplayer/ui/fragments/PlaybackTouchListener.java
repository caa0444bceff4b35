/*
 * Forwards every touch on the attached view to the fragment's gesture detector and returns its
 * answer, which decides whether the event is consumed.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import android.view.MotionEvent;
import android.view.View;

/**
 * Passes touch events on to the fragment's gesture detector.
 * 
 */
class PlaybackTouchListener implements View.OnTouchListener {

	final AudioPlaybackFragment fragment;

	PlaybackTouchListener(AudioPlaybackFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return fragment.gestureDetector.onTouchEvent(event);

	}

}
