/*
 * Runs the main activity's startRendererIfEnabled on an AsyncTask worker thread. The activity is
 * held only through a weak reference, so a pending task does not keep it reachable; once it is
 * collected, nothing is called.
 */
package com.selteza.android.mediaplayer.ui.activities.loader;

import android.os.AsyncTask;

import com.selteza.android.mediaplayer.ui.activities.MainActivity;

import java.lang.ref.WeakReference;

/**
 * This AsyncTask calls into the main activity from a background thread.
 */
public class ActivityNotifyTask extends AsyncTask<Void, Void, Void>
{
  private WeakReference<MainActivity> activityRef;

  public ActivityNotifyTask(MainActivity activity)
  {
    this.activityRef = new WeakReference<MainActivity>(activity);
  }

  @Override
  protected Void doInBackground(Void... unused)
  {
	if (this.activityRef.get() != null) {
		this.activityRef.get().startRendererIfEnabled();
	}
    return null;
  }
}
