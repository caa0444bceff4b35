/*
 * The state a new machine starts in, before any reset or data source. It accepts stream type and
 * data source, reads position and playing from the engine, and refuses reset and release. The only
 * call that moves the machine on from here is a successful setDataSource.
 */
package com.selteza.android.playback.state;

import android.content.Context;
import android.net.Uri;
import com.selteza.android.logging.Logger;
import com.selteza.android.playback.player.Player;

public class FirstTimeIdleState extends AbstractPlayerState {
	
	public FirstTimeIdleState(PlayerStateMachine stateMachine, Player playbackEngine) {
		super(stateMachine, playbackEngine);
	}
	
	@Override 
	public boolean reset() {
		Logger.logDebug("reset() is invalid in state " + getState());
		return false;
	}
	
	@Override
	public boolean setAudioStreamType(int streamType) {
		playbackEngine.setAudioStreamType(streamType);
		return true;
	}
	
	/**
	 * The state changes only if the engine accepted the source. Either caught exception prints its
	 * stack trace, leaves the machine in this state and returns false.
	 */
	@Override
    public boolean setDataSource(Context context,  Uri uri) {
		try {
			playbackEngine.setDataSource(context, uri);
			stateMachine.setState(stateMachine.getInitializedState());
			return true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	public boolean release() {
		Logger.logDebug("release() is invalid in state " + getState());
		return false;
	}
	
	@Override
	public StateType getState() {
		return PlayerState.StateType.FirstTimeIdle;
	}
	
	@Override
	public int getCurrentPosition() {
		return playbackEngine.getCurrentPosition();
	}
	
	@Override
	public boolean isPlaying() {
		return playbackEngine.isPlaying();
	}
	
}
