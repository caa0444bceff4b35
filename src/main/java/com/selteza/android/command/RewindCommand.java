/*
 * Calls rewindTrack on the audio service binder when run; a null binder makes it a no-op, and
 * postExecute only logs.
 */
package com.selteza.android.command;

import com.selteza.android.playback.AudioService;

public class RewindCommand extends Command
{
	AudioService.LocalBinder audioService = null;
	
	public RewindCommand( AudioService.LocalBinder _audioService )
	{
		audioService = _audioService;
	}

	@Override
	public void preExecute()
	{
		if( audioService != null )
		{
			audioService.rewindTrack();
		}
	}
}
