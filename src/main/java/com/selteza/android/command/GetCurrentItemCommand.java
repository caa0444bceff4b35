/*
 * Reads the controller's current item on the executor thread in preExecute, then hands it to the
 * callback in postExecute. With a null controller, the callback receives null.
 */
package com.selteza.android.command;

import com.selteza.android.playback.PlaybackController;
import com.selteza.android.structure.MediaItem;

public class GetCurrentItemCommand extends Command
{
	private PlaybackController playback = null;
	private ResultCallback callback = null;
	/**
	 * Stays null until preExecute stores a result.
	 */
	private MediaItem item = null;
	
	public GetCurrentItemCommand( PlaybackController playbackController, ResultCallback resultsCallback )
	{
		this.playback = playbackController;
		this.callback = resultsCallback;
	}
	
	@Override
	public void preExecute()
	{
		if( playback != null )
		{
			item = playback.getCurrentItem();
		}
	}

	@Override
	public void postExecute()
	{
		if( callback != null )
		{
			callback.onMediaItemResult( item );
		}
	}
}
