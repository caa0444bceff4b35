package com.selteza.android.mediaplayer.interfaces;

import android.content.Context;

import com.selteza.android.playback.AudioSInterface;

/**
 * The IMediaContainer is an interface for containers.
 * The containers can either populate their children immediately or later.
 *
*/

public abstract interface IMediaContainer
{
	/**
	 * Tells callers whether children exist as soon as PopulateChildren returns, or arrive later
	 * and end with sourceCompleted or sourceCancelled.
	 */
	public abstract boolean populatesChildrenImmediately();
	public abstract void PopulateChildren(Context context, AudioSInterface audioInterface);
	/**
	 * Listener told through onPopulateCompleted or onPopulateCancelled when deferred population
	 * ends.
	 */
	public abstract void setMediaContainerPopulationStatusListener(IMediaContainerPopulationStatusListener listener);
	public abstract IMediaContainerPopulationStatusListener getMediaContainerPopulationStatusListener();
	
	/**
	 * The population of this container is completed. 
	 * @param sourceClassName - the name of the source class that completed
	 * @param count - the number of items populated 
	 */
	public abstract void sourceCompleted(String sourceClassName, int count);
	
	/**
	 * The population of this container was cancelled.
	 */
	public abstract void sourceCancelled();
	
	public abstract boolean isSourceCompleted();
}
