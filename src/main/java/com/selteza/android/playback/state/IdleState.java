package com.selteza.android.playback.state;

import android.content.Context;
import android.net.Uri;
import com.selteza.android.playback.player.Player;

/**
 * Entered through reset from any state that allows it, and from Preparing on stop. A data source
 * must be set before going further.
 */
public class IdleState extends AbstractPlayerState {
	
	public IdleState(PlayerStateMachine stateMachine, Player playbackEngine) {
		super(stateMachine, playbackEngine);
	}
	
	@Override
	public boolean setAudioStreamType(int streamType) {
		playbackEngine.setAudioStreamType(streamType);
		return true;
	}
	
	@Override
    public boolean setDataSource(Context context,  Uri uri) {
		try {
			playbackEngine.setDataSource(context, uri);
			stateMachine.setState(stateMachine.getInitializedState());
			return true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	public StateType getState() {
		return PlayerState.StateType.Idle;
	}
	
	@Override
	public int getCurrentPosition() {
		// Reports position 0 without asking the engine.
		return 0;
	}
	
	@Override
	public boolean isPlaying() {
		return playbackEngine.isPlaying();
	}
	
}
