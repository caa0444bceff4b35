package com.selteza.android.playback.state;

import com.selteza.android.playback.player.Player2;

/**
 * Entered from onError. It keeps the defaults, so only reset2 (to Idle) and release2 (to End)
 * leave this state.
 */
public class ErrorState extends AbstractPlayerState {
	
	public ErrorState(PlayerStateMachine stateMachine, Player2 playbackEngine) {
		super(stateMachine, playbackEngine);
	}
	
	@Override
	public StateType getState() {
		return PlayerState.StateType.Error;
	}
	
}
