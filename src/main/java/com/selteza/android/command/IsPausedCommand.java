/*
 * Asks the controller whether playback is paused in preExecute and reports the answer to the
 * callback's boolean result in postExecute. Without a controller, it reports false.
 */
package com.selteza.android.command;

import com.selteza.android.playback.PlaybackController;

public class IsPausedCommand extends Command
{
	private PlaybackController playback = null;
	private ResultCallback callback = null;
	private boolean value = false;
	
	public IsPausedCommand( PlaybackController playbackController, ResultCallback resultsCallback )
	{
		this.playback = playbackController;
		this.callback = resultsCallback;
	}
	
	@Override
	public void preExecute()
	{
		if( playback != null )
		{
			value = playback.isPaused();
		}
	}

	@Override
	public void postExecute()
	{
		if( callback != null )
		{
			callback.onBooleanResult( value );
		}
	}
}
