/*
 * Goes to the previous entry through the audio service binder when run; a null binder makes it a
 * no-op, and postExecute only logs.
 */
package com.selteza.android.command;

import com.selteza.android.playback.AudioService;

public class PreviousCommand extends Command
{
	AudioService.LocalBinder audioService = null;
	
	public PreviousCommand( AudioService.LocalBinder _audioService )
	{
		audioService = _audioService;
	}

	@Override
	public void preExecute()
	{
		if( audioService != null )
		{
			audioService.previous();
		}
	}
}
