package com.selteza.android.playback.state;

import com.selteza.android.playback.player.Player;

/**
 * Entered from onCompletion. start replays through Started, and seek and stop are allowed. pause
 * is refused by the default.
 */
public class PlaybackCompletedState extends AbstractPlayerState {
	
	public PlaybackCompletedState(PlayerStateMachine stateMachine, Player playbackEngine) {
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
		return PlayerState.StateType.PlaybackCompleted;
	}
	
	@Override
	public int getCurrentPosition2() {
		return playbackEngine.getCurrentPosition();
	}
	
	@Override
	public boolean isPlaying2() {
		return playbackEngine.isPlaying();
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
