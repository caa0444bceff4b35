/*
 * Fast-forwards through the audio service binder when run; with a null binder it does nothing, and
 * its postExecute only logs.
 */
package com.selteza.android.command;

import com.selteza.android.playback.AudioService;

public class FastForwardCommand extends Command
{
	AudioService.LocalBinder audioService = null;
	
	public FastForwardCommand( AudioService.LocalBinder _audioService )
	{
		audioService = _audioService;
	}

	@Override
	public void preExecute()
	{
		if( audioService != null )
		{
			audioService.fastForward();
		}
	}
}
