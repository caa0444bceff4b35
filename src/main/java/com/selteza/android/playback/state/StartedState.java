/*
 * Handles calls during playback. Seek, stream type, position, playing and duration go to the
 * engine. pause moves to Paused and stop to Stopped, each after the engine call, while
 * prepareAsync keeps the refusing default.
 */
package com.selteza.android.playback.state;

import com.selteza.android.playback.player.Player;

public class StartedState extends AbstractPlayerState {
	
	public StartedState(PlayerStateMachine stateMachine, Player playbackEngine) {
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
		return PlayerState.StateType.Started;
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
	public boolean pause() {
		playbackEngine.pause();
		stateMachine.setState(stateMachine.getPausedState());
		return true;
	}
	
	/**
	 * Starting while already started is accepted: the engine is started again and setState records
	 * Started over Started, so getPreviousState also reports Started.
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
