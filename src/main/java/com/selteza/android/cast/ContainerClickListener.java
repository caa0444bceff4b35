package com.selteza.android.cast;

import android.view.View;

import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.ui.MediaPlayerUiHelper;

/**
 * we want "containers" to allow clicking to restore the playback controls. (a single tap).
 */
class ContainerClickListener implements View.OnClickListener {
	
	final AviaMediaRouteControllerDialog dialog;
	
	ContainerClickListener(AviaMediaRouteControllerDialog dialog){
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {			
		// Clicks do nothing unless playback runs on a remote backend; in that case the dialog
		// always closes.
		if (dialog.playbackService != null && dialog.playbackService.isCurrentBackendRemote()) {

			//Unless the remote control is already showing, open it when there is media info; then close the dialog
			if ((!dialog.showInfo) && (!dialog.titleView.getText().equals(dialog.context.getString(R.string.media_route_no_media_info)))) {
				// Media is judged present only when the title differs from the no-media-info
				// string.
				MediaPlayerUiHelper.openRemoteControl();
			}
			
			dialog.cancel();
		}			
	}		
}
