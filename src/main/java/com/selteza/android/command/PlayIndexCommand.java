/*
 * Jumps the binder to a given entry index in preExecute, then reports completion through the
 * callback in postExecute.
 */
package com.selteza.android.command;

import com.selteza.android.playback.AudioService;

public class PlayIndexCommand extends Command
{
	ResultCallback callback = null;
	AudioService.LocalBinder audioService = null;
	int index = -1;
	
	public PlayIndexCommand( AudioService.LocalBinder _audioService, int _index, ResultCallback _callback )
	{
		audioService = _audioService;
		index = _index;
		callback = _callback;
	}

	@Override
	public void preExecute()
	{
		// A negative index, including the default of -1, skips the jump, but the callback still
		// fires in postExecute.
		if( audioService != null && index >= 0 )
		{
			audioService.skipToEntry( index );
		}
	}

	@Override
	public void postExecute()
	{
		if( callback != null )
		{
			callback.onVoidResult();
		}
	}
}
