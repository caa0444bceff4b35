package com.selteza.android.command;

import com.selteza.android.playback.AudioService;

public class StartCommand extends Command
{
	AudioService.LocalBinder audioService = null;
	
	public StartCommand( AudioService.LocalBinder _audioService )
	{
		audioService = _audioService;
	}

	@Override
	public void preExecute()
	{
		if( audioService != null && !audioService.isPlaying() )
		{
			// A null binder does nothing, and playing audio is left playing.
			audioService.playPause();
		}
	}
}
