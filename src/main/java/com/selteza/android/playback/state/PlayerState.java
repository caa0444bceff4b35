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
	 * Methods ending in 2 are per-state handlers that PlayerStateMachine calls while it holds a
	 * lock on the current state. They return false or 0 when refused.
	 */
	public boolean reset2();
	
	public boolean setAudioStreamType2(int streamType);
	
    public boolean setDataSource2(Context context,  Uri uri);
	
	public boolean release2();
	
	public boolean seekTo2(int position);
	
	public StateType getState();
	
	public int getCurrentPosition2();
	
	public boolean isPlaying2();
	
	public boolean prepareAsync2();
	
	public boolean pause2();
	
	public boolean start2();
	
	public boolean stop2();
	
	public int getDuration2();
	
}
