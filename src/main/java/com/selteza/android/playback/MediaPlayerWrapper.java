/*
 * Puts a state-object layer in front of one android MediaPlayer: each playback call goes to
 * whichever MediaPlayerState object is current, and that object decides how to handle it for that
 * state. The constructor builds the player and one instance of each state class, and hands each
 * instance both this wrapper and the player. The current state starts as the first-time idle state
 * and changes through setState. The player's prepared, completion and error callbacks land here.
 * Each one switches the current state before passing a wrapper-typed callback to the listener the
 * client registered.
 */
package com.selteza.android.playback;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.selteza.android.playback.mediaplayerstate.EndState;
import com.selteza.android.playback.mediaplayerstate.ErrorState;
import com.selteza.android.playback.mediaplayerstate.FirstTimeIdleState;
import com.selteza.android.playback.mediaplayerstate.IdleState;
import com.selteza.android.playback.mediaplayerstate.InitializedState;
import com.selteza.android.playback.mediaplayerstate.MediaPlayerState;
import com.selteza.android.playback.mediaplayerstate.PausedState;
import com.selteza.android.playback.mediaplayerstate.PlaybackCompletedState;
import com.selteza.android.playback.mediaplayerstate.PreparedState;
import com.selteza.android.playback.mediaplayerstate.PreparingState;
import com.selteza.android.playback.mediaplayerstate.StartedState;
import com.selteza.android.playback.mediaplayerstate.StoppedState;

/**
 * Wrapper class for MediaPlayer.  Holds MediaPlayer
 */
public class MediaPlayerWrapper implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
	/**
	 * The single player for this wrapper's whole life; every state object is built around this
	 * same instance.
	 */
	private MediaPlayer mMediaPlayer = null;
	OnErrorListener onErrorListener = null;
	OnCompletionListener onCompletionListener = null;
	OnPreparedListener onPreparedListener = null;
	/**
	 * The state that all public calls go to; it is never null once the constructor has run.
	 */
	MediaPlayerState state = null;
	MediaPlayerState firstTimeIdleState;
	MediaPlayerState idleState;
	MediaPlayerState initializedState;
	MediaPlayerState preparedState;
	MediaPlayerState preparingState;
	MediaPlayerState startedState;
	MediaPlayerState pausedState;
	MediaPlayerState stoppedState;
	MediaPlayerState playbackCompletedState;
	MediaPlayerState errorState;
	MediaPlayerState endState;
	
	/**
	 * These listener interfaces repeat the MediaPlayer ones but pass the wrapper, so clients can
	 * query the wrapper's state rather than the raw player.
	 */
	public interface OnPreparedListener {
		public void onPrepared(MediaPlayerWrapper mp);
	}
	
	public interface OnCompletionListener {
		public void onCompletion(MediaPlayerWrapper mp);
	}
	
	/**
	 * The return value is passed back to MediaPlayer as the result of its own error callback.
	 */
	public interface OnErrorListener {
		public boolean onError(MediaPlayerWrapper mp, int what, int extra);
	}
	
	/**
	 * The listeners are registered before any state exists, so the player's callbacks always come
	 * to this wrapper rather than to client code.
	 */
	public MediaPlayerWrapper() {
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnErrorListener(this);
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnPreparedListener(this);
		firstTimeIdleState = new FirstTimeIdleState(this, mMediaPlayer);
		idleState = new IdleState(this, mMediaPlayer);
		initializedState = new InitializedState(this, mMediaPlayer);
		preparedState = new PreparedState(this, mMediaPlayer);
		preparingState = new PreparingState(this, mMediaPlayer);
		startedState = new StartedState(this, mMediaPlayer);
		pausedState = new PausedState(this, mMediaPlayer);
		stoppedState = new StoppedState(this, mMediaPlayer);
		playbackCompletedState = new PlaybackCompletedState(this, mMediaPlayer);
		errorState = new ErrorState(this, mMediaPlayer);
		endState = new EndState(this, mMediaPlayer);
		// The first-time idle state is used only here; no getter hands it out, so later code can
		// only return to the ordinary idle state.
		state = firstTimeIdleState;
	}
	
	/**
	 * Replaces the current state; later calls go to the new object.
	 */
	public void setState(MediaPlayerState inputState) {
		synchronized (state) {
			state = inputState;
		}
	}
	
	/**
	 * The state enum is read from whichever state object is current at the time of the call.
	 */
	public MediaPlayerState.STATE getState() {
		synchronized (state) {
			return state.getState();
		}
	}
	
	/**
	 * Each operation below forwards the call unchanged to the current state and holds that state's
	 * monitor while it runs.
	 */
	public void reset() {
		synchronized (state) {
			state.reset();
		}
	}
	
	public void prepareAsync() {
		synchronized (state) {
			state.prepareAsync();
		}
	}
	
	public void release() {
		synchronized (state) {
			state.release();
		}
	}
	
	public void pause() {
		synchronized (state) {
			state.pause();
		}
	}
	
	public void start() {
		synchronized (state) {
			state.start();
		}
	}
	
	public void stop() {
		synchronized (state) {
			state.stop();
		}
	}
	
	public int getDuration() {
		synchronized (state) {
			return state.getDuration();
		}
	}
	
	public int getCurrentPosition() {
		synchronized (state) {
			return state.getCurrentPosition();
		}
	}
	
	public void setDataSource(String path) {
		synchronized (state) {
			state.setDataSource(path);
		}
	}

	public void setDataSource(Context context, Uri uri) {
		synchronized (state) {
			state.setDataSource(context, uri);
		}
	}

	public void setAudioStreamType(int streamtype) {
		synchronized (state) {
			state.setAudioStreamType(streamtype);
		}
	}
	
	public boolean isPlaying() {
		synchronized (state) {
			return state.isPlaying();
		}
	}
	
	public void seekTo(int msec) {
		synchronized (state) {
			state.seekTo(msec);
		}
	}
	
	/**
	 * Listener setters take no lock, and null clears the listener, which the callbacks check for.
	 */
	public void setOnPreparedListener(OnPreparedListener listener) {
		this.onPreparedListener = listener;
	}
	
	public void setOnErrorListener(OnErrorListener listener) {
		this.onErrorListener = listener;
	}
	
	public void setOnCompletionListener(OnCompletionListener listener) {
		this.onCompletionListener = listener;
	}
	
	/**
	 * These getters return the single shared instance of each state, so a transition reuses those
	 * objects instead of creating new ones.
	 */
	public MediaPlayerState getIdleState() {
		return idleState;
	}

	public MediaPlayerState getInitializedState() {
		return initializedState;
	}

	public MediaPlayerState getPreparedState() {
		return preparedState;
	}

	public MediaPlayerState getPreparingState() {
		return preparingState;
	}

	public MediaPlayerState getStartedState() {
		return startedState;
	}

	public MediaPlayerState getPausedState() {
		return pausedState;
	}
	
	public MediaPlayerState getStoppedState() {
		return stoppedState;
	}

	public MediaPlayerState getPlaybackCompletedState() {
		return playbackCompletedState;
	}

	public MediaPlayerState getErrorState() {
		return errorState;
	}

	public MediaPlayerState getEndState() {
		return endState;
	}

	/**
	 * The state becomes prepared before the client listener runs, so getState() in that listener
	 * already reports prepared.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		synchronized (state) {
			setState(getPreparedState());
		}
		if (onPreparedListener != null) {
			onPreparedListener.onPrepared(this);
		}
	}
	
	/**
	 * The state becomes playback-completed before the client is notified.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		synchronized (state) {
			setState(getPlaybackCompletedState());
		}
		if (onCompletionListener != null) {
			onCompletionListener.onCompletion(this);
		}
	}
	
	/**
	 * The error state is set first, so any call the client's listener makes is handled by the
	 * error state.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		synchronized (state) {
			setState(getErrorState());
		}
		boolean ret;
		if (onErrorListener != null) {
			ret = onErrorListener.onError(this, what, extra);
		}
		else {
			// With no client listener, the result is false; under the MediaPlayer contract, a
			// false result makes the player call onCompletion next.
			ret = false;
		}
		return ret;
	}
}
