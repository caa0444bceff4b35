/*
 * Keeps the activity's rendererService in step with the binding. On connect it stores the service
 * taken from the LocalBinder and starts an ActivityNotifyTask for the activity. On disconnect it
 * sets the reference to null, so code reading rendererService must allow for null.
 */
package com.selteza.android.mediaplayer.ui.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.ui.activities.loader.ActivityNotifyTask;
import com.selteza.android.renderer.MediaRendererService;

class MediaRendererServiceConnection implements ServiceConnection {

	private final MainActivity activity;

	MediaRendererServiceConnection(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		// cast the IBinder and get the MediaRendererService instance
		MediaRendererService.LocalBinder binder = (MediaRendererService.LocalBinder) service;
		activity.rendererService = binder.getService();

		try {
			// AsyncTask is loaded explicitly first. If it cannot be found, the notify task is
			// skipped and an error is logged, while rendererService stays set.
			Class.forName("android.os.AsyncTask");
			new ActivityNotifyTask(activity).execute();
		} catch (ClassNotFoundException e) {
			Logger.logError("Could not find asynctask class");
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		activity.rendererService = null;
	}
}
