package com.selteza.android.playback.state;

import android.content.Context;
import android.net.Uri;

/**
 * This interface designated to implement state machine controlling Player.
 * It also known as abstract player state
 *
 */
public interface PlayerState {
	/**
	 * Values returned by getState. Each value belongs to one state object created by
	 * PlayerStateMachine.
	 */
	public enum StateType { FirstTimeIdle, Idle, Initialized, Prepared, Preparing, Started, Paused,
		Stopped, PlaybackCompleted, Error, End};
	
	
	/**
	 * These are the per-state handlers that PlayerStateMachine calls while it holds a
	 * lock on the current state. They return false or 0 when refused.
	 */
	public boolean reset();
	
	public boolean setAudioStreamType(int streamType);
	
    public boolean setDataSource(Context context,  Uri uri);
	
	public boolean release();
	
	public boolean seekTo(int position);
	
	public StateType getState();
	
	public int getCurrentPosition();
	
	public boolean isPlaying();
	
	public boolean prepareAsync();
	
	public boolean pause();
	
	public boolean start();
	
	public boolean stop();
	
	public int getDuration();
	
}
