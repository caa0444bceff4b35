/*
 * Fetches the controller's media item in preExecute and delivers it to the callback's media item
 * result in postExecute. Without a controller, the callback is given null.
 */
package com.selteza.android.command;

import com.selteza.android.playback.PlaybackController;
import com.selteza.android.structure.MediaItem;

public class GetMediaItemCommand extends Command
{
	private PlaybackController playback = null;
	private ResultCallback callback = null;
	/**
	 * Written only by preExecute, so postExecute must follow it to see the item.
	 */
	private MediaItem item = null;
	
	public GetMediaItemCommand( PlaybackController playbackController, ResultCallback resultsCallback )
	{
		this.playback = playbackController;
		this.callback = resultsCallback;
	}
	
	@Override
	public void preExecute()
	{
		if( playback != null )
		{
			item = playback.getMediaItem();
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
