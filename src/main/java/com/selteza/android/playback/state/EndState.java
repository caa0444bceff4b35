package com.selteza.android.playback.state;

import com.selteza.android.logging.Logger;
import com.selteza.android.playback.player.Player;

/**
 * Entered through release. It refuses the only two defaults that change state, so every call here
 * just logs and returns false or 0.
 */
public class EndState extends AbstractPlayerState {
	
	public EndState(PlayerStateMachine stateMachine, Player playbackEngine) {
		super(stateMachine, playbackEngine);
	}
	
	@Override 
	public boolean reset() {
		Logger.logDebug("reset() is invlaid in state " + getState());
		return false;
	}
	 
	@Override
	public boolean release() {
		Logger.logDebug("release() is invlaid in state " + getState()); 
		return false;
	}
	
	@Override
	public StateType getState() {
		return PlayerState.StateType.End;
	}
	
}
