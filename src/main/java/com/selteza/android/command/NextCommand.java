/*
 * Skips to the next entry through the audio service binder when run; a null binder makes it a
 * no-op, and postExecute only logs.
 */
package com.selteza.android.command;

import com.selteza.android.playback.AudioService;

public class NextCommand extends Command
{
	AudioService.LocalBinder audioService = null;
	
	public NextCommand( AudioService.LocalBinder _audioService )
	{
		audioService = _audioService;
	}

	@Override
	public void preExecute()
	{
		if( audioService != null )
		{
			audioService.next();
		}
	}
}
