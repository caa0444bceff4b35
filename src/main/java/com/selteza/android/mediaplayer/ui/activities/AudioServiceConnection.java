/*
 * Connects the bound audio service to the activity. On connect it gives the binder to the playback
 * manager, refreshes the now-playing fragment, handles the activity's current intent, publishes an
 * AudioInterfaceState to mediaObservable and finally gives the binder to the MediaPlayerFacade.
 */
package com.selteza.android.mediaplayer.ui.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.selteza.android.mediaplayer.ui.state.AudioInterfaceState;
import com.selteza.android.playback.AudioService;
import com.selteza.android.renderer.MediaPlayerFacade;

class AudioServiceConnection implements ServiceConnection {

	private final MainActivity activity;

	AudioServiceConnection(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName componentName,
			IBinder iBinder) {
		// The cast expects the service to return an AudioService.LocalBinder; any other binder
		// type throws ClassCastException.
		AudioService.LocalBinder binder = (AudioService.LocalBinder) iBinder;

		activity.playbackManager.onAudioServiceConnected(binder);
		activity.refreshNowPlayingFragment();
		// handle the incoming intent once the service is connected
		activity.handleSearchIntent(activity.getIntent());
		activity.mediaObservable.notifyState(new AudioInterfaceState());
		MediaPlayerFacade.getInstanceWithOutChecking()
				.setAudioInterface(binder);
	}

	@Override
	public void onServiceDisconnected(ComponentName componentName) {
		// The facade drops the binder before the playback manager is told, the reverse of the
		// connect order.
		MediaPlayerFacade.getInstanceWithOutChecking().setAudioInterface(null);
		activity.playbackManager.onAudioServiceDisconnected();
	}

}
