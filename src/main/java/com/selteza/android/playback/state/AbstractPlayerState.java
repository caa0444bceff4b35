/*
 * Gives every player state a default for each PlayerState call, so a concrete state overrides only
 * the calls its state accepts. The defaults fall in two groups. reset and release act on the
 * shared engine and then move the machine to Idle or End. Every other call logs that it is refused
 * in the state named by the subclass's getState and returns false or 0.
 */
package com.selteza.android.playback.state;

import android.content.Context;
import android.net.Uri;
import com.selteza.android.logging.Logger;
import com.selteza.android.playback.player.Player;

/**
 * Abstract class implementing default player state behavior.
 *
 */
public abstract class AbstractPlayerState implements PlayerState {
	
	/**
	 * Shared by every state the machine builds; a state moves the machine by passing one of its
	 * getters' results to setState.
	 */
	PlayerStateMachine stateMachine;
	Player playbackEngine;
	
	public AbstractPlayerState(PlayerStateMachine stateMachine, Player playbackEngine) {
		this.stateMachine = stateMachine;
		this.playbackEngine = playbackEngine;
	}
	
	/**
	 * The engine is reset before the state changes, so the machine reports Idle only after the
	 * engine call has returned. The result is always true.
	 */
	@Override 
	public boolean reset() {
		playbackEngine.reset();
		stateMachine.setState(stateMachine.getIdleState());
		return true;
	}
	
	@Override
	public boolean setAudioStreamType(int streamType) {
		Logger.logDebug("setAudioStreamType() is invalid in state " + getState());
		return false;
	}
	
	@Override
    public boolean setDataSource(Context context,  Uri uri) {
		Logger.logDebug("setDataSource() is invalid in state " + getState());
		return false;
	}
	
	@Override
	public boolean release() {
		playbackEngine.release();
		stateMachine.setState(stateMachine.getEndState());
		return true;
	}
	
	@Override
	public boolean seekTo(int position) {
		Logger.logDebug("seekTo() is invalid in state " + getState());
		return false;
	}
	
	@Override
	public int getCurrentPosition() {
		Logger.logDebug("getCurrentPosition() is invalid in state " + getState());
		return 0;
	}
	
	@Override
	public boolean isPlaying() {
		Logger.logDebug("isPlaying() is invalid in state " + getState());
		return false;
	}
	
	@Override
	public boolean prepareAsync() {
		Logger.logDebug("prepareAsync() is invalid in state " + getState());
		return false;
	}

	@Override
	public boolean pause() {
		Logger.logDebug("pause() is invalid in state " + getState());
		return false;
	}

	@Override
	public boolean start() {
		Logger.logDebug("start() is invalid in state " + getState());
		return false;
	}

	@Override
	public boolean stop() {
		Logger.logDebug("stop() is invalid in state " + getState());
		return false;
	}

	@Override
	public int getDuration() {
		Logger.logDebug("getDuration() is invalid in state " + getState());
		return 0;
	}
	
	
}
