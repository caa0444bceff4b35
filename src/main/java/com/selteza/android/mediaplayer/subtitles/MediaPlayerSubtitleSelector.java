/*
 * Lists a MediaPlayer's timed-text tracks and turns subtitle display on or off by raw track index.
 * selectTrack records the index and installs the caller's timed-text listener. deselectTrack
 * removes the listener, deselects the stored index and then resets it to -1. Unlike the audio
 * selector, it keeps no entry list between calls and builds a new one on each getTracks.
 */
package com.selteza.android.mediaplayer.subtitles;

import android.media.MediaPlayer;

import com.selteza.android.logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Subtitle selector to handle embedded subtitles through the native media player.
 */
public class MediaPlayerSubtitleSelector implements SubtitleSelector {

  /**
   * Raw index in the player's full track list, or -1 when nothing is selected.
   */
  private int selectedTrack = -1;

  @Override
  public int getSelectedTrack() {
    return selectedTrack;
  }

  @Override
  public void selectTrack(Object decoder, int index, Object listener) {
    MediaPlayer mp = (MediaPlayer) decoder;
    try {
      mp.selectTrack(index);
      // The index is recorded only after the player accepts it, and before the listener is set.
      selectedTrack = index;
      mp.setOnTimedTextListener((MediaPlayer.OnTimedTextListener) listener);
    } catch (Exception e) {
      Logger.logError("Exception while selecting", e);
    }
  }

  @Override
  public SubtitleTrackEntry[] getTracks(Object decoder) {
    MediaPlayer mp = (MediaPlayer) decoder;

    MediaPlayer.TrackInfo[] trackInfo;
    try {
      trackInfo = mp.getTrackInfo();
    } catch (RuntimeException e) {
      trackInfo = new MediaPlayer.TrackInfo[0];
    }

    List<SubtitleSelector.SubtitleTrackEntry> entries = new ArrayList<SubtitleTrackEntry>();
    entries.clear();

    int index = 0;
    int counter = 0;
    for (MediaPlayer.TrackInfo info : trackInfo) {
      if (info.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
        SubtitleTrackEntry entry = new SubtitleTrackEntry();
        String languageCode = info.getLanguage();
        // Tracks without a language code are skipped; they do not advance position, though index
        // still advances.
        if (languageCode != null) {

          if (languageCode.contains("```")) {
            languageCode = "und";
          }
          entry.language = new Locale(languageCode).getDisplayLanguage();
          entry.index = index;
          entry.position = counter;
          entries.add(entry);
          counter++;
        }
      }
      index++;
    }

    return entries.toArray(new SubtitleTrackEntry[entries.size()]);
  }

  @Override
  public void deselectTrack(Object decoder) {
    MediaPlayer mp = (MediaPlayer) decoder;

    mp.setOnTimedTextListener(null);
    try {
      mp.deselectTrack(selectedTrack);
    } catch (RuntimeException e) {
      Logger.logError("Exception while disabling", e);
    }
    selectedTrack = -1;
  }

}
