/*
 * Handles calls while playback is paused. Seek, stream type, position, playing and duration go
 * straight to the engine. pause, start and stop call the engine and then move the machine to
 * Paused, Started or Stopped.
 */
package com.selteza.android.playback.state;

import com.selteza.android.playback.player.Player;

public class PausedState extends AbstractPlayerState {
	
	public PausedState(PlayerStateMachine stateMachine, Player playbackEngine) {
		super(stateMachine, playbackEngine);
	}
	
	@Override
	public boolean setAudioStreamType(int streamType) {
		playbackEngine.setAudioStreamType(streamType);
		return true;
	}
	
	@Override
    public boolean seekTo(int position) {
		playbackEngine.seekTo(position);
		return true;
	}
	
	@Override
	public StateType getState() {
		return PlayerState.StateType.Paused;
	}
	
	@Override
	public int getCurrentPosition() {
		return playbackEngine.getCurrentPosition();
	}
	
	@Override
	public boolean isPlaying() {
		return playbackEngine.isPlaying();
	}
	
	/**
	 * Pausing again is accepted: the engine is called and the machine sets Paused over Paused, so
	 * getPreviousState then also reports Paused.
	 */
	@Override
	public boolean pause() {
		playbackEngine.pause();
		stateMachine.setState(stateMachine.getPausedState());
		return true;
	}
	
	@Override 
	public boolean start() {
		playbackEngine.start();
		stateMachine.setState(stateMachine.getStartedState());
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
