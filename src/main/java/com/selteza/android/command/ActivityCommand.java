/*
 * Wraps another command so that its work runs on the executor thread while its postExecute runs
 * later on the activity's UI thread.
 */
package com.selteza.android.command;

import android.app.Activity;

import com.selteza.android.mediaplayer.interfaces.ActivityHolder;

import java.lang.ref.WeakReference;

public class ActivityCommand extends Command
{
	Command command = null;
	WeakReference<ActivityHolder> activityRef = null;
	
	public ActivityCommand( WeakReference<ActivityHolder> _activityRef, Command _command )
	{
		command = _command;
		activityRef = _activityRef;
	}

	@Override
	public void preExecute()
	{
		command.preExecute();
	}

	@Override
	public void postExecute()
	{
		ActivityHolder holder = activityRef.get();
		// If the weakly held holder or its activity is gone, the wrapped command's postExecute is
		// skipped entirely.
		Activity activity = holder != null ? holder.getActivity2().get() : null;
		if( activity != null )
		{
			activity.runOnUiThread( new ResumedRunnable( this ) );
		}
	}
}
