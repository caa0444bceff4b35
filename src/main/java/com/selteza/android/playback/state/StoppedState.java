/*
 * Handles calls after stop. Only prepareAsync moves on, to Preparing; start, pause and seek keep
 * the refusing defaults. A repeated stop calls the engine and stays in Stopped. Stream type,
 * position, playing and duration go straight to the engine.
 */
package com.selteza.android.playback.state;

import com.selteza.android.playback.player.Player;

public class StoppedState extends AbstractPlayerState {
	
	public StoppedState(PlayerStateMachine stateMachine, Player playbackEngine) {
		super(stateMachine, playbackEngine);
	}

	@Override
	public boolean setAudioStreamType(int streamType) {
		playbackEngine.setAudioStreamType(streamType);
		return true;
	}
	
	@Override
	public StateType getState() {
		return PlayerState.StateType.Stopped;
	}
	
	@Override
	public int getCurrentPosition() {
		return playbackEngine.getCurrentPosition();
	}
	
	@Override
	public boolean isPlaying() {
		return playbackEngine.isPlaying();
	}
	
	@Override 
	public boolean prepareAsync() {
		playbackEngine.prepareAsync();
		stateMachine.setState(stateMachine.getPreparingState());
		return true;
	}
	
	@Override
	public boolean stop() {
		playbackEngine.stop();
		stateMachine.setState(stateMachine.getStoppedState());
		return true;
	}
	
	@Override
	public int getDuration() {
		return playbackEngine.getDuration();
	}
	
}
