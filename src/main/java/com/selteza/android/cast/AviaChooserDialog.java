/*
 * Media route chooser dialog that changes its title to a casting prompt once created, but only
 * when the main activity exists and its playback service reports active playback; otherwise the
 * default chooser title stays.
 */
package com.selteza.android.cast;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.MediaRouteChooserDialog;

import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.playbackservice.PlaybackService;

/**
 * Chooser dialog that shows a casting title while playback is active
 */
public class AviaChooserDialog extends MediaRouteChooserDialog {

	public AviaChooserDialog(Context context) {
		super(context);
	}

	public AviaChooserDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Either lookup can return null, so each is checked before isPlaybackActive is called.
		if (MainActivity.getInstance() != null) {
			
			final PlaybackService playbackService = MainActivity.getInstance().getPlaybackService();
			if (playbackService != null && playbackService.isPlaybackActive()) {
				
				//Switch our title text to be more helpful
				setTitle(getContext().getString(R.string.media_route_cast_to_device));
			}
		}						
	}
}
