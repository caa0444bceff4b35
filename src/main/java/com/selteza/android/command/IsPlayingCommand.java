/*
 * Asks the controller whether playback is playing in preExecute and reports the answer to the
 * callback's boolean result in postExecute. Without a controller, it reports false.
 */
package com.selteza.android.command;

import com.selteza.android.playback.PlaybackController;

public class IsPlayingCommand extends Command
{
	private PlaybackController playback = null;
	private ResultCallback callback = null;
	private boolean value = false;
	
	public IsPlayingCommand( PlaybackController playbackController, ResultCallback resultsCallback )
	{
		this.playback = playbackController;
		this.callback = resultsCallback;
	}
	
	@Override
	public void preExecute()
	{
		if( playback != null )
		{
			value = playback.isPlaying();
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
