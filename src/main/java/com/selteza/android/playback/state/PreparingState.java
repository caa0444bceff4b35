/*
 * Waits for the engine's prepared or error event. Only stop is accepted, and it resets the engine
 * and returns to Idle rather than Stopped.
 */
package com.selteza.android.playback.state;

import com.selteza.android.playback.player.Player;

public class PreparingState extends AbstractPlayerState {
	
	public PreparingState(PlayerStateMachine stateMachine, Player playbackEngine) {
		super(stateMachine, playbackEngine);
	}
	
	@Override
	public StateType getState() {
		return PlayerState.StateType.Preparing;
	}
	
	@Override
	public boolean isPlaying() {
		return false;
	}
	
	@Override
	public boolean stop() {
		playbackEngine.reset();
		stateMachine.setState(stateMachine.getIdleState());
		return true;
	}
	
}
