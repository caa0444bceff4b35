/*
 * Reads the controller's duration in preExecute and passes it to the callback's integer result in
 * postExecute. A null controller reports 0, the field's initial value.
 */
package com.selteza.android.command;

import com.selteza.android.playback.PlaybackController;

public class GetDurationCommand extends Command
{
	private PlaybackController playback = null;
	private ResultCallback callback = null;
	private int value = 0;
	
	public GetDurationCommand( PlaybackController playbackController, ResultCallback resultsCallback )
	{
		this.playback = playbackController;
		this.callback = resultsCallback;
	}
	
	@Override
	public void preExecute()
	{
		if( playback != null )
		{
			value = playback.getDuration();
		}
	}

	@Override
	public void postExecute()
	{
		if( callback != null )
		{
			callback.onIntegerResult( value );
		}
	}
}
