/*
 * Handles calls once the engine has finished preparing, which PlayerStateMachine.onPrepared
 * signals. Seek, position, playing and duration go to the engine. start moves to Started and stop
 * to Stopped after the engine call. setAudioStreamType, pause and prepareAsync keep the refusing
 * defaults.
 */
package com.selteza.android.playback.state;

import com.selteza.android.playback.player.Player;

public class PreparedState extends AbstractPlayerState {
	
	public PreparedState(PlayerStateMachine stateMachine, Player playbackEngine) {
		super(stateMachine, playbackEngine);
	}
	
	
	@Override
    public boolean seekTo(int position) {
		playbackEngine.seekTo(position);
		return true;
	}
	
	@Override
	public StateType getState() {
		return PlayerState.StateType.Prepared;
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
