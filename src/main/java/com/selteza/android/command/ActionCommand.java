/*
 * Runs one playback action, chosen by a CommandFactory.CommandAction, against the audio service
 * binder, then reports completion through an optional callback. The executor's drainer calls
 * preExecute, which makes the binder call, and then postExecute.
 */
package com.selteza.android.command;

import com.selteza.android.playback.AudioService;

public class ActionCommand extends Command
{
	ResultCallback callback = null;
	AudioService.LocalBinder audioService = null;
	CommandFactory.CommandAction action = null;
	
	public ActionCommand( AudioService.LocalBinder _audioService, 
			ResultCallback _callback, CommandFactory.CommandAction _action )
	{
		audioService = _audioService;
		callback = _callback;
		action = _action;
	}

	@Override
	public void preExecute()
	{
		// A missing binder or action makes this step do nothing, but postExecute still reports
		// completion to the callback.
		if( audioService != null && action != null )
		{
			switch( action )
			{
				case CHECK_MEDIA_PLAYER_STATE:
				{
					audioService.toggleShuffle();
					break;
				}
				case CYCLE_REPEAT_MODE:
				{
					audioService.advance();
					break;
				}
				case EXIT:
				{
					audioService.release();
					break;
				}
				case LOWER_VOLUME:
				{
					audioService.volumeDown();
					break;
				}
				case RAISE_VOLUME:
				{
					audioService.volumeUp();
					break;
				}
				case TOGGLE_SHUFFLE_MODE:
				{
					audioService.reverse();
					break;
				}
				// Actions with no case here, such as NEXT or STOP, pass through with no binder
				// call.
				default:
				{
					break;
				}
			}
		}
	}

	/**
	 * Evaluate any callbacks after the action has executed.
	 */
	@Override
	public void postExecute()
	{
		if( callback != null )
		{
			callback.onVoidResult();
		}
	}
}
