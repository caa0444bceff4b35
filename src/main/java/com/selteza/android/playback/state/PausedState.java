package com.selteza.android.playback.state;

import com.selteza.android.playback.player.Player;

/**
 * From Paused, start resumes into Started, stop moves to Stopped, and seek and stream type are
 * allowed. prepareAsync is refused.
 */
public class PausedState extends AbstractPlayerState {
	
	public PausedState(PlayerStateMachine stateMachine, Player playbackEngine) {
		super(stateMachine, playbackEngine);
	}
	
	@Override
	public boolean setAudioStreamType2(int streamType) {
		playbackEngine.setAudioStreamType(streamType);
		return true;
	}
	
	@Override
    public boolean seekTo2(int position) {
		playbackEngine.seekTo(position);
		return true;
	}
	
	@Override
	public StateType getState() {
		return PlayerState.StateType.Paused;
	}
	
	@Override
	public int getCurrentPosition2() {
		return playbackEngine.getCurrentPosition();
	}
	
	@Override
	public boolean isPlaying2() {
		return playbackEngine.isPlaying();
	}
	
	/**
	 * Pausing again calls the engine and stays Paused, so the previous state becomes Paused as
	 * well.
	 */
	@Override
	public boolean pause2() {
		playbackEngine.pause();
		stateMachine.setState(stateMachine.getPausedState());
		return true;
	}
	
	@Override 
	public boolean start2() {
		playbackEngine.start();
		stateMachine.setState(stateMachine.getStartedState());
		return true;
	}
	
	@Override
	public boolean stop2() {
		playbackEngine.stop();
		stateMachine.setState(stateMachine.getStoppedState());
		return true;
	}
	
	@Override
	public int getDuration2() {
		return playbackEngine.getDuration();
	}
	
}
