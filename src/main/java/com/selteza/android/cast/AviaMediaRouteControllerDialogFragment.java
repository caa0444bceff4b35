/*
 * Fragment that builds the custom controller dialog. It passes in the playback service from the
 * hosting MainActivity, whether a remote control fragment fills the main middle container, and a
 * themed style when one resolves. Under another host the service is null and the dialog shows its
 * connecting state.
 */
package com.selteza.android.cast;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.MediaRouteControllerDialog;
import android.support.v7.app.MediaRouteControllerDialogFragment;

import com.selteza.android.drawable.ThemeHandler;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.mediaplayer.ui.fragments.RemoteControlFragment;
import com.selteza.android.playbackservice.PlaybackService;

/**
 * Controller fragment that creates the custom controller dialog
 */
public class AviaMediaRouteControllerDialogFragment extends MediaRouteControllerDialogFragment {

	private AviaMediaRouteControllerDialog controllerDialog;
	
	/**
	 * Find the playback service attached to this fragment
	 * 
	 * @return service or null
	 */
	private PlaybackService getPlaybackService() { 

		MainActivity mainActivity = null;
		// A host of another type throws ClassCastException, which is logged, and the method then
		// returns null.
		try {
			//We expect to be within the MainActivity, which holds the playback service instance
			mainActivity = (MainActivity) getActivity();
		}
		catch (ClassCastException tEx) {
				Logger.logError("AviaMediaRouteControllerDialogFragment is intended to be used within MainActivity.");
		}
		
		if (mainActivity != null) {
			return mainActivity.getPlaybackService();
		}
		
		return null;
	}

	private boolean hasRemoteControlFragment(){
		// Only the fragment in the main middle container is checked; an empty container counts as
		// no remote control.
		Fragment frag = getActivity().getSupportFragmentManager().findFragmentById(R.id.main_middle);
		return frag != null && frag instanceof RemoteControlFragment;
	}

	@Override
	public MediaRouteControllerDialog onCreateControllerDialog(Context context, Bundle savedInstanceState) {

		int id = ThemeHandler.getInstance(context).resolveVariantId(R.style.aViaMediaRouterTheme);
		if (id > 0) {
			controllerDialog = new AviaMediaRouteControllerDialog(context, id, getPlaybackService(), hasRemoteControlFragment());
		}
		else {
			controllerDialog = new AviaMediaRouteControllerDialog(context, getPlaybackService(), hasRemoteControlFragment());			
		}

		// The one-letter call receives true for theme packages whose lowercased name lacks
		// "light", and false otherwise.
		if(!ThemeHandler.getInstance(context).getThemePackage().toLowerCase().contains("light")){
			controllerDialog.a(true);
		}else{
			controllerDialog.a(false);
		}
		
		return controllerDialog;
	}
}
