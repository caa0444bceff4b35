/*
 * Tracks the bound PlaybackService for the activity. On connect it stores the service, refreshes
 * the now-playing fragment and runs the pending view intent against the service; on disconnect it
 * clears the reference.
 */
package com.selteza.android.mediaplayer.ui.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.Toast;

import com.selteza.android.mediaplayer.AviaTheApp;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.playbackservice.PlaybackService;

class PlaybackServiceConnection implements ServiceConnection {
	private final MainActivity activity;

	PlaybackServiceConnection(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		activity.playbackService = ((PlaybackService.MyBinder) service)
				.getService();
		activity.refreshNowPlayingFragment();
		// A SecurityException from handling the view intent is shown as a toast instead of
		// propagating; duration 1 equals Toast.LENGTH_LONG.
		try {
			ViewIntentHandler.handleViewIntent((AviaTheApp) activity.getApplication(),
					activity.pendingIntent, activity.playbackService);
		} catch (SecurityException e) {
			Toast.makeText(MainActivity.appContext, R.string.security_exception,
					1).show();
		}
		// pendingIntent is cleared even after a failure, so a later connection does not handle the
		// same intent again.
		activity.pendingIntent = null;
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		activity.playbackService = null;
	}

};
