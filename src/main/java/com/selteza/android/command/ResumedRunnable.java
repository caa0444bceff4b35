/*
 * Runs on the UI thread for an ActivityCommand and delivers the wrapped command's postExecute only
 * if the holder still exists and reports the RESUMED state.
 */
package com.selteza.android.command;

import com.selteza.android.mediaplayer.interfaces.ActivityHolder;
import com.selteza.android.mediaplayer.interfaces.ActivityState;

class ResumedRunnable implements Runnable
{
	final ActivityCommand activityCommand;
	
	ResumedRunnable( ActivityCommand _activityCommand )
	{
		activityCommand = _activityCommand;
	}
	
	public void run()
	{
		if ( activityCommand.activityRef.get() != null 
				&& activityCommand.activityRef.get().getState() == ActivityState.RESUMED )
		{
			
			activityCommand.command.postExecute();
		}
	}
}
