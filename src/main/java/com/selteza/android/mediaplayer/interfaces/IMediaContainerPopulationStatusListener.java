package com.selteza.android.mediaplayer.interfaces;

/**
 * Notified when a container's deferred child population ends, either completed or cancelled.
 */
public interface IMediaContainerPopulationStatusListener
{
	/**
	 * The children population is complete
	 */
	public abstract void onPopulateCompleted();
	
	/**
	 * The children population is cancelled.
	 */
	public abstract void onPopulateCancelled();
}
