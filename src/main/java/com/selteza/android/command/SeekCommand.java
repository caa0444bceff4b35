/*
 * Seeks the binder to a given position in preExecute, then signals completion through the callback
 * in postExecute.
 */
package com.selteza.android.command;

import com.selteza.android.playback.AudioService;

public class SeekCommand extends Command
{
	AudioService.LocalBinder audioService = null;
	private ResultCallback callback = null;
	/**
	 * Holds the position passed to the constructor, which is handed to seekTo unchanged.
	 */
	private int value = 0;
	
	public SeekCommand( AudioService.LocalBinder _audioService, int _position, ResultCallback _callback )
	{
		audioService = _audioService;
		callback = _callback;
		value = _position;
	}
	
	@Override
	public void preExecute()
	{
		if( audioService != null )
		{
			audioService.seekTo(value);
		}
	}

	@Override
	public void postExecute()
	{
		// Fires even when no binder was given and nothing was sought.
		if( callback != null )
		{
			callback.onVoidResult();
		}
	}
}
