/*
 * The public face of a managed player, implemented by both PlayerStateMachine and PlayerProxy. The
 * boolean calls report whether the current state accepted the request, and the int getters return
 * 0 when refused. The two state getters report the current StateType and the one in force before
 * the latest setState.
 */
package com.selteza.android.playback.state;

import android.content.Context;
import android.net.Uri;
import com.selteza.android.playback.player.Player;

public interface PlayerControl {
	
	public PlayerState.StateType getCurrentState();
	
	public void setOnPreparedListener(Player.PreparedCallback listener);
	public void setOnErrorListener(Player.ErrorCallback listener);
	public void setOnCompletionListener(Player.CompletionCallback listener);
	public void setVolume(float leftVolume, float rightVolume);
	public boolean setAudioStreamType(int streamType);
    public boolean setDataSource(Context context, Uri uri);
    public PlayerState.StateType getPreviousState();
	public boolean stop();
	public boolean pause();
	public boolean start();
	public boolean seekTo(int position);
	public boolean reset();
	public int getCurrentPosition();
	public int getDuration();
	public boolean isPlaying();
	public boolean prepareAsync();
    public boolean release();	
}
