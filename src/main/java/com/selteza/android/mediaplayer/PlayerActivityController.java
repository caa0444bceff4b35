/*
 * Lazily created singleton that passes play, pause and stop requests to one registered listener; a
 * request made while no listener is set does nothing. The waitUntil methods spin until a listener
 * is registered or cleared, letting one thread wait for another to attach or detach.
 */
package com.selteza.android.mediaplayer;

public class PlayerActivityController {
	private static PlayerActivityController mInstance = null;
	
	public static PlayerActivityController getInstance()
	{
		if(mInstance == null)
		{
			mInstance = new PlayerActivityController();
		}
		return mInstance;
	}
	
	public void play()
	{
		if(mPlayerActivityControllerListener != null)
		{
			mPlayerActivityControllerListener.onPlayVideo();
		}
	}
	
	public void pause()
	{
		if(mPlayerActivityControllerListener != null)
		{
			mPlayerActivityControllerListener.onPauseVideo();
		}
	}
	
	public void stop()
	{
		if(mPlayerActivityControllerListener != null)
		{
			mPlayerActivityControllerListener.onStopVideo();
		}
	}
	public interface PlayerActivityControllerListener
	{
		public void onPlayVideo();
		public void onPauseVideo();
		public void onStopVideo();
	}
	
	// Volatile so the busy-wait loops see changes made by other threads.
	private volatile PlayerActivityControllerListener mPlayerActivityControllerListener = null;
	
	/**
	 * Passing null clears the listener and lets waitUntilListenerGone return.
	 */
	public void setPlayerActivityControllerListener(PlayerActivityControllerListener playerActivityControllerListener)
	{
		mPlayerActivityControllerListener = playerActivityControllerListener;
	}
	
	/**
	 * Returns at once if a listener is set; otherwise it yields in a loop, so the listener must be
	 * set from another thread.
	 */
	public void waitUntilListenerPresent(){
		while(mPlayerActivityControllerListener == null){
			Thread.yield();
		}
	}
	
	public void waitUntilListenerGone(){
		while(mPlayerActivityControllerListener != null){
			Thread.yield();
		}
	}

}
