/*
 * Pauses through the binder only while it reports playing, so a paused or stopped player is left
 * as it is.
 */
package com.selteza.android.command;

import com.selteza.android.playback.AudioService;

public class PauseCommand extends Command
{
	AudioService.LocalBinder audioService = null;
	
	public PauseCommand( AudioService.LocalBinder _audioService )
	{
		audioService = _audioService;
	}

	@Override
	public void preExecute()
	{
		if( audioService != null && audioService.isPlaying() )
		{
			audioService.pause();
		}
	}
}
