package com.selteza.android.mediaplayer.audio;

import android.media.MediaPlayer;

/**
 * Provides methods for getting the track info from the decoder as well as setting the desired track.
 */
public interface AudioTrackSelector {
  /**
   * Gets the audio track info from the native media player.
   *
   * @return An array of audio track entries
   */
  AudioTrackEntry[] getTracks(MediaPlayer mp);

  /**
   * Gets the position of the currently selected track.
   *
   * @return The zero-indexed position of the current track
   */
  int getSelectedTrack();

  /**
   * Selects the audio track with the given index in the track array.
   */
  void selectTrack(MediaPlayer mp, int item);

  /**
   * Simple class for holding audio track information.
   */
  class AudioTrackEntry {
    /**
     * The zero-based index of the track in the track array
     */
    public int index;

    /**
     * The language that the track should be displayed as
     */
    public String language;

    /**
     * The zero-based position of the track among the audio tracks
     */
    public int position;
  }
}
