/*
 * Declares a MediaPlayer-like set of controls and queries, plus three single-method callback types
 * for error, completion and prepared events, each with its own setter.
 */
package com.selteza.android.playback.player;

import android.content.Context;
import android.net.Uri;

/**
 * Player abstraction. Its callbacks receive the Player, never the underlying MediaPlayer.
 */
public interface Player {
  public interface ErrorCallback {
      /**
       * Return true if the error was handled; ErrorForwarder hands this value back to MediaPlayer,
       * where false also leads to the completion listener being called.
       */
      boolean onError(Player caller, int what, int extra);
  }
  
  public interface CompletionCallback {
      void onCompletion(Player caller);
  }
  
  public interface PreparedCallback {
      void onPrepared(Player caller);
  }
  
  void reset();
  void setVolume(float left, float right);
  void setAudioStreamType(int streamType);
  void setDataSource(Context context, Uri uri);
  void setOnCompletionCallback(CompletionCallback listenerCallback);
  void setOnErrorCallback(ErrorCallback listenerCallback);
  void setOnPreparedCallback(PreparedCallback listenerCallback);
  void prepareAsync();
  void seekTo(int msec);
  void release();
  void pause();
  void start();
  void stop();
  int getDuration();
  int getCurrentPosition();
  boolean isPlaying(); 
}
