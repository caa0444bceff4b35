package com.selteza.android.playback.state;

import com.selteza.android.playback.player.Player;

/**
 * A data source is set but the engine is not prepared. prepareAsync is the only way forward from
 * here.
 */
public class InitializedState extends AbstractPlayerState {
	
	public InitializedState(PlayerStateMachine stateMachine, Player playbackEngine) {
		super(stateMachine, playbackEngine);
	}
	
	@Override
	public boolean setAudioStreamType(int streamType) {
		playbackEngine.setAudioStreamType(streamType);
		return true;
	}
	
	
	@Override
	public StateType getState() {
		return PlayerState.StateType.Initialized;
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
		// The state becomes Preparing as soon as the asynchronous call returns. Later, onPrepared
		// in the state machine moves it to Prepared.
		playbackEngine.prepareAsync();
		stateMachine.setState(stateMachine.getPreparingState());
		return true;
	}
	
}
