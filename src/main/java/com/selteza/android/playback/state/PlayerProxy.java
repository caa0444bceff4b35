/*
 * Wraps a PlayerStateMachine over a new AndroidPlayer and passes every PlayerControl call to it
 * through the activePlayer reference. Listener setters also keep the listener in this object
 * before forwarding it. activePlayer is private and assigned only in the constructor, so in this
 * class it always points at the machine built there and isDefaultPlayer returns true.
 */
package com.selteza.android.playback.state;

import android.content.Context;
import android.net.Uri;
import com.selteza.android.playback.player.AndroidPlayer;
import com.selteza.android.playback.player.Player;

/***
 * This class encapsulate state machine controlling Player
 *
 */
public class PlayerProxy  implements PlayerControl{
	
	/**
	 * The machine built by the constructor; isDefaultPlayer compares activePlayer against it by
	 * reference.
	 */
	private PlayerControl player = null;	
	private PlayerControl activePlayer = null;
	private Player.PreparedCallback preparedListener = null;
	private Player.CompletionCallback completionListener = null;
	private Player.ErrorCallback errorListener = null;
	
	/**
	 * Each proxy owns its own engine and machine, and both fields start out pointing at the same
	 * object.
	 */
	public PlayerProxy(Context context) {		
		player = new PlayerStateMachine(new AndroidPlayer());	
		activePlayer = player;
	}
	
    @Override
    public PlayerState.StateType getCurrentState() {
    	return activePlayer.getCurrentState();
    }

	@Override
	public void setVolume(float leftVolume, float rightVolume) {
		activePlayer.setVolume(leftVolume, rightVolume);
	}
	
	/**
	 * The machine calls this listener after it has moved itself to Prepared on the engine's
	 * prepared event. Passing null clears it there too, and the machine then skips the call.
	 */
	@Override
	public void setOnPreparedListener(Player.PreparedCallback listener) {
		preparedListener = listener;
		activePlayer.setOnPreparedListener(listener);
	}

	@Override
	public void setOnErrorListener(Player.ErrorCallback listener) {
		errorListener = listener;
		activePlayer.setOnErrorListener(listener);
	}
	
	@Override
	public void setOnCompletionListener(Player.CompletionCallback listener) {
		completionListener = listener;
		activePlayer.setOnCompletionListener(listener);
	}

	@Override
    public boolean setAudioStreamType(int streamType) {
    	return activePlayer.setAudioStreamType(streamType);
    }
    
	@Override
    public boolean setDataSource(Context context,  Uri uri) {
    	return activePlayer.setDataSource(context, uri);
    }

	@Override
    public PlayerState.StateType getPreviousState() {
		return activePlayer.getPreviousState();
    }
    
	@Override
    public boolean seekTo(int position) {
		return activePlayer.seekTo(position);
    }

	@Override
    public boolean reset() {
		return activePlayer.reset();
    }
    
    @Override
    public boolean prepareAsync() {
		return activePlayer.prepareAsync();
    }

    @Override
    public boolean release() {
		return activePlayer.release();
    }

    @Override
    public boolean pause() {
		return activePlayer.pause();
    }

    @Override
    public boolean start() {
		return activePlayer.start();
    }

    @Override
    public boolean stop() {
		return activePlayer.stop();
    }

    @Override
    public int getDuration() {
		return activePlayer.getDuration();
    }
    
    @Override
    public int getCurrentPosition() {
		return activePlayer.getCurrentPosition();
    }

    @Override
    public boolean isPlaying() {
		return activePlayer.isPlaying();
    }

    /**
     * Reference comparison, not equals: true only while calls go to the machine built in the
     * constructor.
     */
    public boolean isDefaultPlayer() {
    	return activePlayer == player;	
    }
}
