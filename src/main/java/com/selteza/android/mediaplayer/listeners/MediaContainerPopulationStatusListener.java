/*
 * Passes a finished population on to an optional OnWaitingListener by calling its onWaitCompleted.
 */
package com.selteza.android.mediaplayer.listeners;

import com.selteza.android.mediaplayer.interfaces.IMediaContainerPopulationStatusListener;
import com.selteza.android.mediaplayer.interfaces.OnWaitingListener;

public class MediaContainerPopulationStatusListener implements IMediaContainerPopulationStatusListener
{
	private OnWaitingListener mWaitingListener = null;
	
	public void setOnWaitingListener(OnWaitingListener listener)
	{
		mWaitingListener = listener;
	}
	
	@Override
	public void onPopulateCompleted()
	{
		// Until setOnWaitingListener is called, a completed population notifies no one.
		if (mWaitingListener != null)
			mWaitingListener.onWaitCompleted();
	}
	
	/**
	 * A cancelled population is ignored, so a waiting listener is not told about it.
	 */
	@Override
	public void onPopulateCancelled() {
	}
}
