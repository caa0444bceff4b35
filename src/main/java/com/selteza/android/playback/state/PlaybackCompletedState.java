/*
 * Handles calls after the engine reported completion through PlayerStateMachine.onCompletion.
 * Seek, stream type, position, playing and duration go to the engine. start returns to Started and
 * stop goes to Stopped, each after the engine call. pause and prepareAsync keep the refusing
 * defaults.
 */
package com.selteza.android.playback.state;

import com.selteza.android.playback.player.Player;

public class PlaybackCompletedState extends AbstractPlayerState {
	
	public PlaybackCompletedState(PlayerStateMachine stateMachine, Player playbackEngine) {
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
		return PlayerState.StateType.PlaybackCompleted;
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
	 * Playing again from here goes straight to Started without a new prepare step.
	 */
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
