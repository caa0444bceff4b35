package com.selteza.android.playback.state;

import com.selteza.android.playback.player.Player;

/**
 * Entered from onError. It keeps the defaults, so only reset (to Idle) and release (to End)
 * leave this state.
 */
public class ErrorState extends AbstractPlayerState {
	
	public ErrorState(PlayerStateMachine stateMachine, Player playbackEngine) {
		super(stateMachine, playbackEngine);
	}
	
	@Override
	public StateType getState() {
		return PlayerState.StateType.Error;
	}
	
}
