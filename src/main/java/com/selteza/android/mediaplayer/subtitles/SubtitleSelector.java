package com.selteza.android.mediaplayer.subtitles;

/**
 * Exposes methods for getting a list of the subtitle tracks embedded in a video from the native
 * media player as well as for selecting which track should be used.
 */
public interface SubtitleSelector {
  /**
   * Gets an array of subtitle track info for the provided media player.
   * 
   * @param decoder The native media player to use.
   * @return An array of subtitle tracks
   */
  SubtitleTrackEntry[] getTracks(Object decoder);

  /**
   * Gets the track array index of the selected track, or -1 if none is selected.
   */
  int getSelectedTrack();

  /**
   * Selects the track with the specified index.
   * 
   * @param media The currently playing native media player.
   * @param trackItem The index of the track in the track array.
   * @param listener Optional callback
   */
  void selectTrack(Object media, int trackItem, Object listener);

  /**
   * Deselect the subtitle track. No tracks will be displayed after this.
   */
  void deselectTrack(Object media);

  /**
   * A basic class for holding subtitle track information.
   */
  public class SubtitleTrackEntry {

    /**
     * The zero-based index of the track in the track array
     */
    public int index;

    /**
     * The language that the track should be displayed as
     */
    public String language;

    /**
     * The zero-based position of the track among the subtitle tracks
     */
    public int position;
  }
}
