/*
 * Routes each player call to the current state object, which decides whether the call is valid,
 * drives the engine and picks the next state through setState. The machine also registers itself
 * as the engine's prepared, error and completion callback. Those engine events force Prepared,
 * Error or PlaybackCompleted and then reach any listener the caller set. A state calling setState
 * inside a delegated call re-enters the same monitor, which Java allows.
 */
package com.selteza.android.playback.state;

import android.content.Context;
import android.net.Uri;
import com.selteza.android.playback.player.Player;

public class PlayerStateMachine implements PlayerControl, Player.CompletionCallback, Player.ErrorCallback, Player.PreparedCallback {

	private Player playbackEngine = null;
	Player.PreparedCallback preparedListener = null;
	Player.ErrorCallback errorListener = null;
	Player.CompletionCallback completionListener = null;
	/**
	 * Starts at FirstTimeIdle. previousState stays null until the first setState, so
	 * getPreviousState needs at least one transition first.
	 */
	PlayerState currentState = null;
	PlayerState previousState = null;

	PlayerState firstTimeIdleState;
	PlayerState idleState;
	PlayerState initializedState;
	PlayerState preparedState;
	PlayerState preparingState;
	PlayerState startedState;
	PlayerState pausedState;
	PlayerState stoppedState;
	PlayerState playbackCompletedState;
	PlayerState errorState;
	PlayerState endState;

	public PlayerStateMachine(Player playbackEngine) {
		this.playbackEngine = playbackEngine;
		this.playbackEngine.setOnErrorCallback(this);
		this.playbackEngine.setOnCompletionCallback(this);
		this.playbackEngine.setOnPreparedCallback(this);

		firstTimeIdleState = new FirstTimeIdleState(this, this.playbackEngine);
		idleState = new IdleState(this, this.playbackEngine);
		initializedState = new InitializedState(this, this.playbackEngine);
		preparedState = new PreparedState(this, this.playbackEngine);
		preparingState = new PreparingState(this, this.playbackEngine);
		startedState = new StartedState(this, this.playbackEngine);
		pausedState = new PausedState(this, this.playbackEngine);
		stoppedState = new StoppedState(this, this.playbackEngine);
		playbackCompletedState = new PlaybackCompletedState(this, this.playbackEngine);
		errorState = new ErrorState(this, this.playbackEngine);
		endState = new EndState(this, this.playbackEngine);
		currentState = firstTimeIdleState;
	}


	@Override
	public PlayerState.StateType getCurrentState() {
		return currentState.getState();
	}

	@Override
	public void setVolume(float leftVolume, float rightVolume) {
		synchronized (this) {
			playbackEngine.setVolume(leftVolume, rightVolume);	
		}
	}

	/**
	 * Records the outgoing state for getPreviousState. The new state may be the same object, as in
	 * StartedState.start, and then the previous and current states are equal.
	 */
	public void setState(PlayerState state) {
		synchronized (this) {
			previousState = currentState;
			currentState = state;
		}
	}

	@Override
	public void setOnPreparedListener(Player.PreparedCallback listener) {
		preparedListener = listener;
	}

	@Override
	public void setOnErrorListener(Player.ErrorCallback listener) {
		errorListener = listener;
	}

	@Override
	public void setOnCompletionListener(Player.CompletionCallback listener) {
		completionListener = listener;
	}

	/**
	 * The state is set inside the lock and the listener runs after it is released, so the listener
	 * already sees PlaybackCompleted. This applies whatever state was current.
	 */
	@Override
	public void onCompletion(Player player) {
		synchronized (this) {
			setState(getPlaybackCompletedState());
		}
		if (completionListener != null) {
			completionListener.onCompletion(player);
		}
	}

	@Override
	public boolean onError(Player player, int what, int extra) {
		synchronized (this) {
			setState(getErrorState());
		}
		return errorListener != null ? errorListener.onError(player, what, extra) : false;
	}

	/**
	 * Ends the Preparing step started by prepareAsync: the engine's prepared event moves the
	 * machine to Prepared before the listener runs.
	 */
	@Override
	public void onPrepared(Player player) {
		synchronized (this) {
			setState(getPreparedState());
		}
		if (preparedListener != null) {
			preparedListener.onPrepared(player);
		}
	}

	/**
	 * Each delegating call holds the lock while the state drives the engine and changes state, so
	 * two synchronized calls cannot interleave an engine call with its state change. Refused calls
	 * return false or 0 from the state's defaults.
	 */
	@Override
	public boolean setAudioStreamType(int streamType) {
		synchronized (this) {
            return currentState.setAudioStreamType(streamType);
		}
	}

	@Override
	public boolean setDataSource(Context context, Uri uri) {
		synchronized (this) {
            return currentState.setDataSource(context, uri);
		}
	}

	/**
	 * Example: from FirstTimeIdle, calling setDataSource and then prepareAsync gives Preparing as
	 * the current state and Initialized as the previous one.
	 */
	@Override
	public PlayerState.StateType getPreviousState() {
		return previousState.getState();
	}


	@Override
	public boolean seekTo(int position) {
		synchronized (this) {
            return currentState.seekTo(position);
		}
	}

	/**
	 * Accepted in every state except FirstTimeIdle and End, which override the default. From the
	 * others, the engine resets and the machine goes to Idle.
	 */
	@Override
	public boolean reset() {
		synchronized (this) {
            return currentState.reset();
		}
	}

	@Override
	public boolean prepareAsync() {
		synchronized (this) {
            return currentState.prepareAsync();
		}
	}

	/**
	 * Like reset, refused only in FirstTimeIdle and End. Elsewhere the engine is released and the
	 * machine goes to End, which refuses every control call.
	 */
	@Override
	public boolean release() {
		synchronized (this) {
            return currentState.release();
		}
	}

	@Override
	public boolean pause() {
		synchronized (this) {
            return currentState.pause();
		}
	}

	@Override
	public boolean start() {
		synchronized (this) {
            return currentState.start();
		}
	}

	@Override
	public boolean stop() {
		synchronized (this) {
            return currentState.stop();
		}
	}

	@Override
	public int getDuration() {
		synchronized (this) {
            return currentState.getDuration();
		}
	}

	@Override
	public int getCurrentPosition() {
		synchronized (this) {
            return currentState.getCurrentPosition();
		}
	}

	@Override
	public boolean isPlaying() {
		synchronized (this) {
            return currentState.isPlaying();
		}
	}


	public PlayerState getIdleState() {
		return idleState;
	}

	public PlayerState getInitializedState() {
		return initializedState;
	}

	public PlayerState getPreparedState() {
		return preparedState;
	}

	public PlayerState getPreparingState() {
		return preparingState;
	}

	public PlayerState getStartedState() {
		return startedState;
	}

	public PlayerState getPausedState() {
		return pausedState;
	}

	public PlayerState getStoppedState() {
		return stoppedState;
	}

	public PlayerState getPlaybackCompletedState() {
		return playbackCompletedState;
	}

	public PlayerState getErrorState() {
		return errorState;
	}

	public PlayerState getEndState() {
		return endState;
	}
}
