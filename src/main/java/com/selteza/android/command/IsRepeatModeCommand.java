package com.selteza.android.command;

import com.selteza.android.playback.PlaybackController;

/**
 * The repeat-all or, with repeatOne, the repeat-one state is read on the executor thread and
 * delivered in postExecute.
 */
public class IsRepeatModeCommand extends Command
{
	private PlaybackController playback = null;
	private ResultCallback callback = null;
	private boolean repeatOne = false;
	private boolean value = false;
	
	public IsRepeatModeCommand( PlaybackController playbackController, boolean repeatOne, ResultCallback resultsCallback )
	{
		this.playback = playbackController;
		this.repeatOne = repeatOne;
		this.callback = resultsCallback;
	}
	
	@Override
	public void preExecute()
	{
		if( playback != null )
		{
			value = repeatOne ? playback.isRepeatOne() : playback.isRepeatAll();
		}
	}

	@Override
	public void postExecute()
	{
		// Reports false when no playback controller was given.
		if( callback != null )
		{
			callback.onBooleanResult( value );
		}
	}
}
