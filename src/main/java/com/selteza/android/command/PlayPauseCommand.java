/*
 * Calls playOrResume on the audio service binder when run; a null binder makes it a no-op, and
 * postExecute only logs.
 */
package com.selteza.android.command;

import com.selteza.android.playback.AudioService;

public class PlayPauseCommand extends Command
{
	AudioService.LocalBinder audioService = null;
	
	public PlayPauseCommand( AudioService.LocalBinder _audioService )
	{
		audioService = _audioService;
	}

	@Override
	public void preExecute()
	{
		if( audioService != null )
		{
			audioService.playOrResume();
		}
	}
}
