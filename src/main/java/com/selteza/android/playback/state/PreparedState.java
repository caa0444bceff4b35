package com.selteza.android.playback.state;

import com.selteza.android.playback.player.Player;

/**
 * Entered from onPrepared. Unlike the neighbouring states, setAudioStreamType is refused here
 * because it falls to the default.
 */
public class PreparedState extends AbstractPlayerState {
	
	public PreparedState(PlayerStateMachine stateMachine, Player playbackEngine) {
		super(stateMachine, playbackEngine);
	}
	
	
	@Override
    public boolean seekTo2(int position) {
		playbackEngine.seekTo(position);
		return true;
	}
	
	@Override
	public StateType getState() {
		return PlayerState.StateType.Prepared;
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
	 * Only Prepared, Paused, PlaybackCompleted and Started accept start.
	 */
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
