/*
 * Hosts a NowPlayingBar and passes lifecycle, visibility and refresh requests on to it. While the
 * bar does not exist (before onCreateView or after onDestroyView), visibility and resume requests
 * are kept in fields, and onCreateView applies them once the bar is inflated. The bar calls back
 * through the PlaybackProvider methods, which reach the service and the session through the
 * hosting activity cast to MainActivity. newInstanceFrom carries the visibility permission over
 * from an existing instance.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selteza.android.controls.NowPlayingBar;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.interfaces.PlaybackController;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.playbackservice.PlaybackService;

/**
 * The {@link NowPlayingFragment} holds the {@link NowPlayingBar}, which provides information about the current playback state within the app.
 * 
 */
public class NowPlayingFragment extends Fragment implements NowPlayingBar.PlaybackProvider {

	private NowPlayingBar statusBar = null;

	/**
	 * Only read while no bar exists; onCreateView copies it into the new bar.
	 */
	private boolean allowedToBeVisible = true;
	
	// remembers a resume request made while the bar does not exist yet
	private boolean resumed = false;

	/**
	 * A null source gives a fragment with default state; otherwise the value comes from the
	 * source's bar if it has one, or from its stored field.
	 */
	public static NowPlayingFragment newInstanceFrom(NowPlayingFragment source) {
		NowPlayingFragment instance = new NowPlayingFragment();
		
		if(null != source) {
			instance.setVisibilityAllowed(source.isAllowedToBeVisible());
		}
		
		return instance;
	}

	@Override
	public void onDestroyView() {
		// detach the listeners
		statusBar.setNowPlayingListener(null);
		statusBar.setListener(null);
		// With the bar cleared, later visibility and pause/resume calls fall back to the stored
		// fields instead of a view that is gone.
		statusBar = null;
		super.onDestroyView();
	}
	
	@Override
	public PlaybackService getPlaybackService() {
		MainActivity activity = null;
		try {
			// A non-MainActivity host is logged and leaves activity null, so null is returned; a
			// detached fragment also yields null.
			activity = (MainActivity) getActivity();
		} catch (ClassCastException ce) {
			Logger.logError("NowPlayingFragment is intended to be used within MainActivity.");
		}
		
		return (activity != null) ? activity.getPlaybackService() : (null);
	}

	@Override
	public com.selteza.android.playback.PlaybackController getPlaybackSession() {
		MainActivity activity = null;
		try {
			activity = (MainActivity) getActivity();
		} catch (ClassCastException ce) {
			Logger.logError("NowPlayingFragment is intended to be used within MainActivity.");
		}
		
		return (activity != null) ? activity.getPlaybackManager() : (null);
	}

	/**
	 * Goes to the stored field or the live bar, whichever currently holds the state, matching
	 * isAllowedToBeVisible.
	 */
	public void setVisibilityAllowed(boolean allow) {
		if (statusBar == null) {
			allowedToBeVisible = allow;
		} else {
			statusBar.setAllowedToBeVisible(allow);
		}
	}

	public boolean isAllowedToBeVisible() {
		return statusBar == null ? allowedToBeVisible : statusBar.isAllowedToBeVisible();
	}

	@Override
	public void onPause() {
		super.onPause();
		pauseBar();
	}

	public void pauseBar() {
		if (statusBar == null) {
			// Clearing the flag cancels a resume request made before the bar existed.
			resumed = false;
		} else {
			statusBar.stop();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		resumeBar();
	}

	public void resumeBar() {
		if (statusBar == null) {
			// Remembered here and replayed by onCreateView through resumeBar.
			resumed = true;
		} else {
			statusBar.start();
		}
	}

	public void refreshBar() {
		// Only valid while the view exists; there is no null check.
		statusBar.refresh();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_now_playing, container, false);

		statusBar = (NowPlayingBar) view.findViewById(R.id.status_bar);
		statusBar.setListener(this);
		// The host activity must implement PlaybackController, or this cast throws.
		statusBar.setNowPlayingListener((PlaybackController)getActivity());
		
		statusBar.setAllowedToBeVisible(allowedToBeVisible);
		// At this point statusBar is set, so resumeBar starts the bar directly.
		if (resumed) {
			resumeBar();
		}

		// return the view
		return view;
	}
}
